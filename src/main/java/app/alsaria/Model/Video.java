/*
 * Holds one video entry as videoFragment builds it from a database child: title, video id,
 * thumbnail, and the child's key.
 */
package app.alsaria.Model;

public class Video {
    private String vTitle;
    private String id; //unique key of firebase
    private String vId; //actual video id of the video
    private String thumbnail;

    /**
     * The argument order differs from the field order. The child's key comes last and goes into
     * id, while vId takes the videoId value.
     */
    public Video(String vTitle, String vId, String thumbnail, String id) {
        this.vTitle = vTitle;
        this.id = id;
        this.vId = vId;
        this.thumbnail = thumbnail;
    }

    public Video() {
    }

    public String getvTitle() {
        return vTitle;
    }

    public void setvTitle(String vTitle) {
        this.vTitle = vTitle;
    }

    public String getvId() {
        return vId;
    }

    public void setvId(String vId) {
        this.vId = vId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
