/*
 * Holds one news item as nine string fields, each with a getter and setter pair and no other
 * logic. The empty constructor leaves every field null, and the full constructor takes its
 * arguments in the order the fields are declared.
 */
package app.alsaria.Model;

public class News1 {
    private String Image;
    private String title;
    private String newsId;
    private String Content;
    private String author;
    private String Locality;
    private String State;
    private String Category;
    /**
     * Set and read separately from Category; nothing here ties the two together.
     */
    private String Category2;

    public News1(String image, String title, String newsId, String content, String author,
                 String locality, String state, String category, String category2) {
        Image = image;
        this.title = title;
        this.newsId = newsId;
        Content = content;
        this.author = author;
        Locality = locality;
        State = state;
        Category = category;
        Category2 = category2;
    }

    /**
     * Leaves all nine fields null, so a caller using it has to fill them in through the setters.
     */
    public News1() {
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLocality() {
        return Locality;
    }

    public void setLocality(String locality) {
        Locality = locality;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getCategory2() {
        return Category2;
    }

    public void setCategory2(String category2) {
        Category2 = category2;
    }
}
