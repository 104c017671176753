package model;

/** One row of the MCC/MNC table: a country code, a network code and their names. */
public class MccMncRecord {
    /**
     * The codes are kept as ints, so leading zeros are lost: an MNC of "01" and one of "001" both
     * become 1.
     */
    private int mcc;
    private int mnc;
    private String country;
    private String network;

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }
}
