/*
 * Plain serializable holder for one news item, with a getter and setter for each field and no
 * other logic.
 */
package com.alteria.eliminatorias.datatypes;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One news item. The date is a time in the server's zone, like the match dates.
 */
public class NewsData implements Serializable {

    private static final long serialVersionUID = 60668548922744150L;

    private int newsId;

    private String headline;

    private String summary;

    private String content;

    /**
     * A link to the picture, while the news list rows draw their picture from the image bytes of
     * NewsDbEntity.
     */
    private String imageUrl;

    private String newsSourceUrl;

    private String newsSource;

    private Calendar date;

    /**
     * Leaves newsId at 0 and every other field null.
     */
    public NewsData() {
        // Do nothing
    }

    @Override
    public String toString() {
        // The content is left out, and the date is printed through getTime so it reads as a Date
        // rather than the long Calendar dump, or null when unset.
        return "NewsData [newsId=" + this.newsId + ", headline=" + this.headline + ", summary=" + this.summary + ", imageUrl=" + this.imageUrl
            + ", newsSourceUrl=" + this.newsSourceUrl + ", newsSource=" + this.newsSource + ", date=" + (this.date == null ? null : this.date.getTime()) + "]";
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNewsSourceUrl() {
        return newsSourceUrl;
    }

    public void setNewsSourceUrl(String newsSourceUrl) {
        this.newsSourceUrl = newsSourceUrl;
    }

    public String getNewsSource() {
        return newsSource;
    }

    public void setNewsSource(String newsSource) {
        this.newsSource = newsSource;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

}
