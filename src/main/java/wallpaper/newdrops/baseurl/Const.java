/*
 * Holds the request URLs for the photo service's photoset listing, each returning JSON with 18
 * photos per page.
 */
package wallpaper.newdrops.baseurl;

public class Const {
  /**
   * Callers append the page number, so MainUrl + 2 fetches photos 19 to 36.
   */
  public static String MainUrl="https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key="+"YOUR_FLICKR_API_KEY"+"&photoset_id="+"72157688821676044"+"&extras=tags%2C+url_m%2C+url_o%2C+url_l&format=json&nojsoncallback=1&per_page=18&page=";
  public static String MoreAppsUrl="https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key="+"YOUR_FLICKR_API_KEY"+"&photoset_id="+"72157661157555257"+"&extras=tags%2C+url_m%2C+url_o%2C+url_l&format=json&nojsoncallback=1&per_page=18&page=";
}
