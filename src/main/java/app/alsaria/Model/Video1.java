/*
 * Plain holder for a thumbnail and a video title, with a no-argument constructor and a getter and
 * setter for each.
 */
package app.alsaria.Model;

public class Video1 {
    private String Thumbnail;
    private String videoTitle;

    public Video1(String thumbnail, String videoTitle) {
        Thumbnail = thumbnail;
        this.videoTitle = videoTitle;
    }

    public Video1() {
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }
}
