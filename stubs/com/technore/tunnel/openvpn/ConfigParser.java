/* Stand-in for the tunnel library's .ovpn parser (com.technore.tunnel.openvpn.ConfigParser): reads the
   directives and inline <tag> blocks of an OpenVPN config and writes them back as a config file. */
package com.technore.tunnel.openvpn;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;

public class ConfigParser {
    private final ArrayList<String[]> options = new ArrayList<>();

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                String inner;
                while ((inner = in.readLine()) != null && !inner.trim().equals("</" + tag + ">")) {
                    body.append(inner).append('\n');
                }
                if (inner == null) {
                    throw new IOException("Unclosed <" + tag + ">");
                }
                options.add(new String[]{"<" + tag + ">", body.toString()});
            } else {
                // Splits on whitespace alone, so a quoted argument holding spaces is cut into
                // pieces, although OpenVPN's config format lets arguments be quoted.
                options.add(line.split("\\s+"));
            }
        }
    }

    /** The arguments of the first directive with this name, joined by spaces, or null. */
    public String get(String name) {
        for (String[] option : options) {
            if (option[0].equals(name)) {
                return String.join(" ", Arrays.copyOfRange(option, 1, option.length));
            }
        }
        return null;
    }

    public Profile convertProfile() {
        return new Profile();
    }

    public class Profile {
        public String getConfigFile(Context context, boolean forEngine) {
            StringBuilder out = new StringBuilder();
            for (String[] option : options) {
                if (option[0].startsWith("<")) {
                    out.append(option[0]).append('\n').append(option[1]).append("</").append(option[0].substring(1)).append('\n');
                } else {
                    out.append(String.join(" ", option)).append('\n');
                }
            }
            return out.toString();
        }
    }
}
