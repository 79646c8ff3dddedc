/*
 * A plain mutable pair of a name string and an extra-info string, set by the constructor and
 * changed through the setters.
 */
package com.dorravia.pianoterapeuticofree;

public class rowcustomClass {
    private String nomeMedicinale;
    private String extraInfo;

    public rowcustomClass(String nomeMedicinale, String extraInfo) {
        this.nomeMedicinale = nomeMedicinale;
        this.extraInfo = extraInfo;
    }
    public String getNomeMedicinale() {
        return nomeMedicinale;
    }
    public void setNomeMedicinale(String nomeMedicinale) {
        this.nomeMedicinale = nomeMedicinale;
    }
    public String getExtraInfo() {
        return extraInfo;
    }
    /**
     * Replaces extraInfo, whatever the parameter is called.
     */
    public void setExtraInfo(String report) {
        this.extraInfo = report;
    }
}
