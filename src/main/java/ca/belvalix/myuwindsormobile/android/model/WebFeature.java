package ca.belvalix.myuwindsormobile.android.model;

public class WebFeature extends Feature {

    public boolean feature;
    public String urlID;

    public WebFeature(String id, String iconName, String titleText, String urlID) {
        super(id, iconName, titleText);
        this.urlID = urlID;

    }

    public String getUrlID() {
        return urlID;
    }

    /**
     * Looks the address up by urlID in the Configuration singleton on every call.
     */
    public String getURL() {
        String url = Configuration.getInstance().getUrls().get(urlID);
        return url;
    }

    @Override
    public String toString() {
        return id + " - " + urlID;
    }
}
