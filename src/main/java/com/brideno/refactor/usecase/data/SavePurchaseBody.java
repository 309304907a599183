/*
 * Holds the body of a purchase-save request that Gson turns into JSON: the app and platform, the
 * buyer, the store transaction and product, price, trial length, purchase date and an opt-in flag.
 * Each field's JSON key comes from its @SerializedName annotation, so Java names can change
 * freely, but the annotation strings fix the wire format. All values are strings except opt_in, so
 * numbers such as price and trial days travel as text in whatever form the caller supplies. There
 * is no validation or defaulting. A field left unset stays null, and a default Gson instance
 * leaves null fields out of the output.
 */
package com.brideno.refactor.usecase.data;

import com.google.gson.annotations.SerializedName;

public class SavePurchaseBody {

    /**
     * Keys use capitalized names such as "AppId" to match the receiving side. Only opt_in breaks
     * this pattern.
     */
    @SerializedName("AppId")
    private String appId;

    @SerializedName("Platform")
    private String platform;

    @SerializedName("DataSource")
    private String dataSource;

    @SerializedName("Email")
    private String email;

    @SerializedName("Name")
    private String name;

    @SerializedName("Secret")
    private String secret;

    @SerializedName("PurchaseType")
    private String purchaseType;

    /**
     * Stored as text, as given by the caller.
     */
    @SerializedName("OriginalTransactionId")
    private String originalTransactionId;

    /**
     * Carried as an opaque string and never inspected here.
     */
    @SerializedName("Token")
    private String token;

    @SerializedName("BundleId")
    private String bundleId;

    /**
     * Kept separate from sourceProductId, and each field is set and sent on its own.
     */
    @SerializedName("ProductId")
    private String productId;

    @SerializedName("SourceChannelId")
    private String sourceChannelId;

    @SerializedName("PurchaseCurrency")
    private String purchaseCurrency;

    @SerializedName("SourceProductId")
    private String sourceProductId;

    /**
     * These accessors sit between the field declarations, but Gson maps by the annotations, so
     * their position does not change the JSON keys.
     */
    public String getSourceProductId() {
        return sourceProductId;
    }

    public void setSourceProductId(String sourceProductId) {
        this.sourceProductId = sourceProductId;
    }

    /**
     * The price is a string, so the caller controls its formatting, for example "4.99" versus
     * "4.990".
     */
    @SerializedName("PriceUSD")
    private String priceUSD;

    /**
     * Two separate trial-day keys are sent. Nothing here keeps them consistent, so a caller may
     * set one, both or neither.
     */
    @SerializedName("SubscriptionTrialDays")
    private String subscriptionTrialDays;

    @SerializedName("TrialDays")
    private String trialDays;

    /**
     * The date is sent as a preformatted string, so its format is set entirely by whoever calls
     * the setter.
     */
    @SerializedName("PurchaseDateString")
    private String purchaseDateString;

    /**
     * A boxed Boolean allows three states: true, false, or null when unset. Under default Gson
     * settings, the null state omits the "opt_in" key entirely rather than sending false.
     */
    @SerializedName("opt_in")
    private Boolean opt_in;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getOriginalTransactionId() {
        return originalTransactionId;
    }

    public void setOriginalTransactionId(String originalTransactionId) {
        this.originalTransactionId = originalTransactionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSourceChannelId() {
        return sourceChannelId;
    }

    public void setSourceChannelId(String sourceChannelId) {
        this.sourceChannelId = sourceChannelId;
    }

    public String getPurchaseCurrency() {
        return purchaseCurrency;
    }

    public void setPurchaseCurrency(String purchaseCurrency) {
        this.purchaseCurrency = purchaseCurrency;
    }

    public String getPriceUSD() {
        return priceUSD;
    }

    public void setPriceUSD(String priceUSD) {
        this.priceUSD = priceUSD;
    }

    public String getSubscriptionTrialDays() {
        return subscriptionTrialDays;
    }

    public void setSubscriptionTrialDays(String subscriptionTrialDays) {
        this.subscriptionTrialDays = subscriptionTrialDays;
    }

    public String getTrialDays() {
        return trialDays;
    }

    public void setTrialDays(String trialDays) {
        this.trialDays = trialDays;
    }

    public String getPurchaseDateString() {
        return purchaseDateString;
    }

    public void setPurchaseDateString(String purchaseDateString) {
        this.purchaseDateString = purchaseDateString;
    }

    public Boolean getOpt_in() {
        return opt_in;
    }

    public void setOpt_in(Boolean opt_in) {
        this.opt_in = opt_in;
    }
}
