/*
 * Plain holder filled field by field from one photo entry of a getPhotos response. Every value,
 * numeric ones included, is kept as a String, and each field stays null until its setter runs.
 */
package wallpaper.newdrops.model;

/**
 * One photo of a Flickr photoset, as the fragments parse it from flickr.photosets.getPhotos.
 */
public class Photoset {
  /**
   * Only title, url_m and url_o can be read back; the other fields are stored but have no getter.
   */
  private String id;
  private String secret;
  private String server;
  private String farm;
  private String title;
  private String isprimary;
  private String ispublic;
  private String isfriend;
  private String isfamily;
  private String tags;
  private String url_m;
  private String height_m;
  private String width_m;
  private String url_o;
  private String height_o;
  private String width_o;

  public String getTitle() {
    return title;
  }

  /**
   * Grid cells load this URL: the tests match a cell's fetched path against it.
   */
  public String getUrl_m() {
    return url_m;
  }

  /**
   * Original-size URL, which is handed to DisplayImage as the imageurl extra when a grid cell is
   * tapped.
   */
  public String getUrl_o() {
    return url_o;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public void setFarm(String farm) {
    this.farm = farm;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setIsprimary(String isprimary) {
    this.isprimary = isprimary;
  }

  public void setIspublic(String ispublic) {
    this.ispublic = ispublic;
  }

  public void setIsfriend(String isfriend) {
    this.isfriend = isfriend;
  }

  public void setIsfamily(String isfamily) {
    this.isfamily = isfamily;
  }

  public void setTags(String tags) {
    this.tags = tags;
  }

  public void setUrl_m(String url_m) {
    this.url_m = url_m;
  }

  public void setHeight_m(String height_m) {
    this.height_m = height_m;
  }

  public void setWidth_m(String width_m) {
    this.width_m = width_m;
  }

  public void setUrl_o(String url_o) {
    this.url_o = url_o;
  }

  public void setHeight_o(String height_o) {
    this.height_o = height_o;
  }

  public void setWidth_o(String width_o) {
    this.width_o = width_o;
  }
}
