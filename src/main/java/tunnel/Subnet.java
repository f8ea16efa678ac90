/*
 * IP address range with an include flag, held as a BigInteger address plus a prefix length for
 * IPv4 or IPv6. The network and broadcast addresses come from clearing or setting the host bits
 * and are cached on first use. split2 halves a range, and compareTo orders ranges by network
 * address. Equality checks only the prefix and the network address, so two ranges that differ only
 * in their include flag are equal.
 */
package tunnel;

import ui.AlertDialogBuilder;

import java.math.BigInteger;
import java.util.Locale;

public final class Subnet implements Comparable {
    public final BigInteger address;
    /**
     * Filled lazily by broadcastAddress and networkAddress; the address is final, so a cached
     * value never goes stale.
     */
    public BigInteger cachedBroadcast;
    public BigInteger cachedNetwork;
    public final boolean include;
    public final boolean ipv4;
    public final int prefixLength;

    public final BigInteger networkAddress() {
        if (this.cachedNetwork == null) {
            this.cachedNetwork = fillHostBits(false);
        }
        return this.cachedNetwork;
    }

    public final String addressString() {
        StringBuilder sb = new StringBuilder();
        long longValue = this.address.longValue() >> 24;
        Locale locale = Locale.US;
        sb.append(String.valueOf(longValue % 256));
        sb.append(".");
        sb.append(String.valueOf((this.address.longValue() >> 16) % 256));
        sb.append(".");
        sb.append(String.valueOf((this.address.longValue() >> 8) % 256));
        sb.append(".");
        sb.append(String.valueOf(this.address.longValue() % 256));
        return sb.toString();
    }

    public final BigInteger broadcastAddress() {
        if (this.cachedBroadcast == null) {
            this.cachedBroadcast = fillHostBits(true);
        }
        return this.cachedBroadcast;
    }

    public final BigInteger fillHostBits(boolean setBits) {
        int hostBits;
        BigInteger bigInteger = this.address;
        if (this.ipv4) {
            hostBits = 32 - this.prefixLength;
        } else {
            hostBits = 128 - this.prefixLength;
        }
        for (int i = 0; i < hostBits; i++) {
            if (setBits) {
                bigInteger = bigInteger.setBit(i);
            } else {
                bigInteger = bigInteger.clearBit(i);
            }
        }
        return bigInteger;
    }

    public final Subnet[] split2() {
        Subnet subnet = new Subnet(networkAddress(), this.prefixLength + 1, this.include, this.ipv4);
        return new Subnet[]{subnet, new Subnet(subnet.broadcastAddress().add(BigInteger.ONE), this.prefixLength + 1, this.include, this.ipv4)};
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        Subnet subnet = (Subnet) obj;
        int compareTo = networkAddress().compareTo(subnet.networkAddress());
        if (compareTo != 0) {
            return compareTo;
        }
        int ownPrefix = this.prefixLength;
        int otherPrefix = subnet.prefixLength;
        if (ownPrefix > otherPrefix) {
            return -1;
        }
        return otherPrefix == ownPrefix ? 0 : 1;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof Subnet)) {
            return super.equals(obj);
        }
        Subnet subnet = (Subnet) obj;
        return subnet.prefixLength == this.prefixLength && subnet.networkAddress().equals(networkAddress());
    }

    @Override // java.lang.Object
    public final String toString() {
        String str;
        if (this.ipv4) {
            StringBuilder sb = new StringBuilder();
            Locale locale = Locale.US;
            sb.append(addressString());
            sb.append("/");
            sb.append(this.prefixLength);
            return sb.toString();
        }
        StringBuilder sb2 = new StringBuilder();
        Locale locale2 = Locale.US;
        BigInteger remaining = this.address;
        String text = null;
        boolean lowestGroup = true;
        // Groups are added from the lowest 16 bits upwards; zero groups at the low end collapse into "::"
        while (remaining.compareTo(BigInteger.ZERO) == 1) {
            // Each pass takes the lowest 16 bits as one hex group and puts it in front of the text
            // built so far; address 0x10000 gives "1::", and an address of zero skips the loop and
            // prints "::".
            long longValue = remaining.mod(BigInteger.valueOf(65536)).longValue();
            if (text != null || longValue != 0) {
                if (text == null && !lowestGroup) {
                    text = ":";
                }
                if (lowestGroup) {
                    Locale locale3 = Locale.US;
                    text = String.format(locale3, "%x", Long.valueOf(longValue), text);
                } else {
                    Locale locale4 = Locale.US;
                    text = String.format(locale4, "%x:%s", Long.valueOf(longValue), text);
                }
            }
            remaining = remaining.shiftRight(16);
            lowestGroup = false;
        }
        if (text == null) {
            str = "::";
        } else {
            str = text;
        }
        sb2.append(str);
        sb2.append("/");
        sb2.append(this.prefixLength);
        return sb2.toString();
    }

    public Subnet(BigInteger address, int prefixLength, boolean include, boolean ipv4) {
        this.address = address;
        this.prefixLength = prefixLength;
        this.include = include;
        this.ipv4 = ipv4;
    }

    public Subnet(AlertDialogBuilder alertDialogBuilder, boolean include) {
        this.include = include;
        String[] split = ((String) alertDialogBuilder.text).split("\\.");
        this.address = BigInteger.valueOf((Long.parseLong(split[0]) << 24) + (Integer.parseInt(split[1]) << 16) + (Integer.parseInt(split[2]) << 8) + Integer.parseInt(split[3]));
        this.prefixLength = alertDialogBuilder.prefix;
        this.ipv4 = true;
    }
}
