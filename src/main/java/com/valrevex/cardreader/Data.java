/*
 * Holds one mobile operator's settings as public String fields, with a getter and setter for most
 * of them. Only network starts as ""; every other field is null until set. toString reports only
 * the network.
 */
package com.valrevex.cardreader;

class Data {

    /**
     * Because network starts empty, getNetwork and toString give "" rather than null until
     * setNetwork is called, unless it is then set to null.
     */
    public String network ="";
    public String mcc;
    public String ussd;
    public String iso;
    public String country_code;
    public String mnc;
    /**
     * The fields are public, so callers can write them directly and bypass the setters; either way
     * the same value is read back.
     */
    public String callmeUSSD;
    public String balanceUSSD;
    public String transferUSSD;
    public String dataOnlyRechargeUSSD;
    public String country;
    public String operatorNumberRecharge;
    public String hotline;
    public String balanceCheckCommand;
    public String balanceCheckSMS;

    public String getOperatorNumberRecharge() {
        return operatorNumberRecharge;
    }

    public String gettransferUSSD() {
        return transferUSSD;
    }

    public String getHotline() {
        return hotline;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setMCC(String mcc) {
        this.mcc = mcc;
    }

    public void setMNC(String mnc) {
        this.mnc = mnc;
    }

    public void setUSSD(String ussd) {
        this.ussd = ussd;
    }

    /**
     * The value ends up in the iso field that getIso returns.
     */
    public void setISO(String ISO) {
        this.iso = ISO;
    }

    /**
     * The value goes to country_code, which getCountryCode returns.
     */
    public void setCountryCode(String countrycode) {
        this.country_code = countrycode;
    }

    public void setCallmeUSSD(String callmeUSSD) {
        this.callmeUSSD = callmeUSSD;
    }

    public void setBalanceUSSD(String balanceUSSD) {
        this.balanceUSSD = balanceUSSD;
    }

    public void setTransferUSSD(String transferUSSD) {
        this.transferUSSD = transferUSSD;
    }

    public void setOperatorNumberRecharge(String operatorNumberRecharge) {
        this.operatorNumberRecharge = operatorNumberRecharge;
    }

    /**
     * The lowercase-prefixed accessors such as this one and gettransferUSSD pair with their fields
     * the same way as the others do.
     */
    public void setbalanceCheckSMS(String balanceCheckSMS) {
        this.balanceCheckSMS = balanceCheckSMS;
    }

    public void setbalanceCheckCommand(String balanceCheckCommand) {
        this.balanceCheckCommand = balanceCheckCommand;
    }

    public String getbalanceCheckCommand() {
        return this.balanceCheckCommand;
    }

    public String getbalanceCheckSMS() {
        return this.balanceCheckSMS;
    }

    public String getBalanceUSSD() {
        return this.balanceUSSD;
    }

    public String getCountry() {
        return this.country;
    }

    public String getCallmeUSSD() {
        return this.callmeUSSD;
    }

    public String getMcc() {
        return mcc;
    }

    public String getIso() { return iso; }

    public String getCountryCode() {
        return country_code;
    }

    public String getMNC() {
        return mnc;
    }

    public String getUSSD() {
        return ussd;
    }

    public String getDataOnlyRechargeUSSD() {
        return dataOnlyRechargeUSSD;
    }

    public void setDataOnlyRechargeUSSD(String dataOnlyRechargeUSSD) {
        this.dataOnlyRechargeUSSD = dataOnlyRechargeUSSD;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    @Override
    public String toString() {
        // Only network is included, so two objects that differ in any other field print the same
        // text.
        return "data [network=" + network + "]";
    }
}
