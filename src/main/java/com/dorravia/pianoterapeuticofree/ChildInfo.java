package com.dorravia.pianoterapeuticofree;

/**
 * One text of a GroupInfo, with its 1-based position in the group.
 */
public class ChildInfo {
    private String sequence;
    private String name;

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
