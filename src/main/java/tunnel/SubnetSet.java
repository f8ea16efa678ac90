/*
 * Holds Subnet ranges in sorted order and resolves overlaps between them. Ranges come in through
 * addSubnet, and collapse walks them in Subnet order, splitting ranges whose include flags differ
 * until none overlap, then keeps only the included ones.
 */
package tunnel;

import ui.AlertDialogBuilder;

import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.Vector;

public final class SubnetSet {
    /**
     * A TreeSet compares with compareTo, so a second range with the same network and prefix is not
     * added even if its include flag differs.
     */
    public TreeSet subnets;

    public final void addSubnet(AlertDialogBuilder alertDialogBuilder, boolean include) {
        this.subnets.add(new Subnet(alertDialogBuilder, include));
    }

    public final Vector filterByInclude(boolean include) {
        Vector vector = new Vector();
        Iterator it = this.subnets.iterator();
        while (it.hasNext()) {
            Subnet subnet = (Subnet) it.next();
            if (subnet.include == include) {
                vector.add(subnet);
            }
        }
        return vector;
    }

    /* Resolves overlapping subnets, splitting where included and excluded ranges overlap, and returns the included ones. */
    public final Vector collapse() {
        PriorityQueue priorityQueue = new PriorityQueue(this.subnets);
        TreeSet treeSet = new TreeSet();
        Subnet subnet = (Subnet) priorityQueue.poll();
        while (subnet != null) {
            Subnet subnet2 = (Subnet) priorityQueue.poll();
            // The current range ends before the next one starts, so it overlaps nothing later in
            // the queue and is kept as it is.
            if (subnet2 == null || subnet.broadcastAddress().compareTo(subnet2.networkAddress()) == -1) {
                treeSet.add(subnet);
            } else if (!subnet.networkAddress().equals(subnet2.networkAddress()) || subnet.prefixLength < subnet2.prefixLength) {
                // The next range lies inside the current one and has the same flag, so it is
                // dropped and the current range is compared with the entry that follows.
                if (subnet.include == subnet2.include) {
                    continue;
                }
                Subnet[] split2 = subnet.split2();
                if (split2[1].prefixLength != subnet2.prefixLength) {
                    priorityQueue.add(split2[1]);
                }
                priorityQueue.add(subnet2);
                subnet = split2[0];
                continue;
            } else if (subnet.include != subnet2.include) {
                Subnet[] split22 = subnet2.split2();
                if (!priorityQueue.contains(split22[1])) {
                    priorityQueue.add(split22[1]);
                }
                if (!split22[0].broadcastAddress().equals(subnet.broadcastAddress()) && !priorityQueue.contains(split22[0])) {
                    priorityQueue.add(split22[0]);
                }
                continue;
            }
            subnet = subnet2;
        }
        Vector vector = new Vector();
        Iterator it = treeSet.iterator();
        while (it.hasNext()) {
            Subnet subnet3 = (Subnet) it.next();
            if (subnet3.include) {
                vector.add(subnet3);
            }
        }
        return vector;
    }
}
