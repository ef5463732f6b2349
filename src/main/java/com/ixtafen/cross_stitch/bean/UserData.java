/*
 * Serializable user profile holding name, coin count, group list, import count and clear count.
 * Groups are stored as one comma-separated string and converted to and from a set of ints by the
 * two groupsSet methods.
 */
package com.ixtafen.cross_stitch.bean;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class UserData implements Serializable {

    private static final long serialVersionUID = 1294365397596359915L;

    private String name;
    private int coins;
    private String groups;
    private int imports;
    private int clears;

    public int getCoins() {
        return coins;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public int getImports() {
        return imports;
    }

    public void setImports(int imports) {
        this.imports = imports;
    }

    public int getClears() {
        return clears;
    }

    public void setClears(int clears) {
        this.clears = clears;
    }

    public Set<Integer> groupsSet() {
        // A null field is replaced by "" here, so reading also writes the field. Splitting ""
        // gives one empty entry, which is skipped, leaving an empty set.
        if (groups == null) groups = "";
        String[] gs = groups.split(",");
        Set<Integer> set = new HashSet<>(gs.length);
        for (String group : gs) {
            if ("".equals(group)) continue;
            // Entries that are not integers are skipped after their stack trace is printed; for
            // example, "0,x,7" gives {0, 7}.
            try {
                set.add(Integer.parseInt(group));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return set;
    }

    public void groupsSet(Set<Integer> set) {
        StringBuffer sb = new StringBuffer();
        // 0 is always written first and is removed from the caller's own set so it is not
        // repeated; {0, 5} becomes "0,5". Other values follow in the set's iteration order.
        sb.append("0");
        set.remove(0);
        for (Integer integer : set) {
            if (integer == null) continue;
            sb.append(',');
            sb.append(integer);
        }
        groups = sb.toString();
    }
}
