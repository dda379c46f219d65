package app.alsaria.Model;

/**
 * One row of a news list: image, title, date and the database key of the item. The no-argument
 * constructor leaves every field null until a setter runs.
 */
public class News {
    private String newsImage;
    private String newsTitle;
    private String newsDate;
    private String id;

    public News() {
    }

    public String getNewsImage() {
        return newsImage;
    }

    public void setNewsImage(String newsImage) {
        this.newsImage = newsImage;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public void setNewsDate(String newsDate) {
        this.newsDate = newsDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
