/*
 * Plain serializable holder for one charging point's attributes, filled field by field through its
 * setters and read by the map details dialog. Everything except the coordinates is kept as text,
 * including counts, prices and power. Values are therefore shown as they were given, with no
 * parsing or arithmetic on them.
 */
package nl.bratabex.ladidaar.domain.models;

import java.io.Serializable;

/**
 * A charging point as the points API gives it.
 */
public class ChargingPoint implements Serializable {
    /**
     * This is the explicit version for Java serialization. Being Serializable lets a point travel
     * in a Bundle or an intent extra.
     */
    private static final long serialVersionUID = 1L;
    private String mPointId;
    /**
     * Latitude and longitude in degrees, stored as float. A float keeps about seven significant
     * digits: for example, 52.370216 is held to within roughly 4e-6 degrees, which is under half a
     * metre. createMapDetailsView widens both values to double before passing them to
     * Location.distanceBetween.
     */
    private float mLat;
    private float mLng;
    private String mName;
    private String mAddress;
    private String mPostCode;
    private String mCity;
    private String mCountry;
    private String mPhone;
    private String mUrl;
    private String mOwner;
    private String mEmail;
    private String mOpenTimes;
    private String mChargeType;
    private String mConnectorType;
    /**
     * The outlet count is a string, like mAvailableOutlets. The details dialog passes both to its
     * format string as text, so no number parsing happens here.
     */
    private String mNrOutlets;
    private String mPriceMethod;
    /**
     * Price and power are free text taken as given, so any unit or currency travels inside the
     * string.
     */
    private String mPrice;
    private String mPower;
    private String mVehicle;
    private String mAvailableOutlets;
    private String mOccupied;
    private String mFailure;

    public void setPointId(String pointId) {
        mPointId = pointId;
    }

    /**
     * None of the accessors check or convert anything; null is accepted and returned for every
     * text field, and the coordinates default to 0 until they are set.
     */
    public float getLat() {
        return mLat;
    }

    public void setLat(float lat) {
        mLat = lat;
    }

    public float getLng() {
        return mLng;
    }

    public void setLng(float lng) {
        mLng = lng;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getPostCode() {
        return mPostCode;
    }

    public void setPostCode(String postCode) {
        mPostCode = postCode;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setOwner(String owner) {
        mOwner = owner;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getOpenTimes() {
        return mOpenTimes;
    }

    public void setOpenTimes(String openTimes) {
        mOpenTimes = openTimes;
    }

    public String getChargeType() {
        return mChargeType;
    }

    public void setChargeType(String chargeType) {
        mChargeType = chargeType;
    }

    public String getConnectorType() {
        return mConnectorType;
    }

    public void setConnectorType(String connectorType) {
        mConnectorType = connectorType;
    }

    public String getNrOutlets() {
        return mNrOutlets;
    }

    public void setNrOutlets(String nrOutlets) {
        mNrOutlets = nrOutlets;
    }

    public void setPriceMethod(String priceMethod) {
        mPriceMethod = priceMethod;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getPower() {
        return mPower;
    }

    public void setPower(String power) {
        mPower = power;
    }

    public void setVehicle(String vehicle) {
        mVehicle = vehicle;
    }

    public String getAvailableOutlets() {
        return mAvailableOutlets;
    }

    public void setAvailableOutlets(String availableOutlets) {
        mAvailableOutlets = availableOutlets;
    }

    public void setOccupied(String occupied) {
        mOccupied = occupied;
    }

    public void setFailure(String failure) {
        mFailure = failure;
    }
}
