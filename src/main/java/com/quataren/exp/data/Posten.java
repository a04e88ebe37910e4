/*
 * Holds one post with content, title, journal, a timestamp string and a url, and defines equality
 * and hashing over four of them. The four-argument constructor sets everything except title, which
 * stays null until setTitle.
 */
package com.quataren.exp.data;

import java.io.Serializable;

public class Posten implements Serializable {

  private String content;
  private String title;
  private String journal;
  private String timewstamp;
  private String url;

  public Posten() {

  }

  public Posten(String contents, String timestamp, String journal, String url) {
    this.content = contents;
    this.journal = journal;
    this.timewstamp = timestamp;
    this.url = url;
  }

  public String getTimewstamp() {
    return timewstamp;
  }

  public void setTimewstamp(String timewstamp) {
    this.timewstamp = timewstamp;
  }


  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getJournal() {
    return journal;
  }

  public void setJournal(String journal) {
    this.journal = journal;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public String toString() {
    return "Posten [title=" + title + ", journal=" + journal + ", timewstamp=" + timewstamp + ", content=" + content + ", url=" + url + "]";
  }

  @Override
  public boolean equals(Object obj) {
    boolean isEqual = false;
    if (obj == null)
      return isEqual;
    // Requires the exact same runtime class, so a subclass instance never equals a Posten.
    // Content, journal, timestamp and url are compared with String.equals on this object's values;
    // title plays no part, so two posts that differ only in title are equal.
    if (getClass() == obj.getClass()) {
      Posten posten = (Posten) obj;
      if (getContent().equals(posten.getContent()) && getJournal().equals(posten.getJournal()) && getTimewstamp().equals(posten.getTimewstamp()) && getUrl().equals(posten.getUrl()) && getJournal().equals(posten.getJournal())) {
        isEqual = true;
      } else {
        isEqual = false;
      }
    }
    return isEqual;
  }

  /**
   * Title is ignored, as in equals.
   */
  @Override
  public int hashCode() {
    // Combines the four fields with the 31-multiplier pattern, counting null as 0. For content "a"
    // and the rest null, the result goes 97, then 3007, 93217 and 2889727.
    int result = content == null ? 0 : content.hashCode();
    result = 31 * result + (journal == null ? 0 : journal.hashCode());
    result = 31 * result + (timewstamp == null ? 0 : timewstamp.hashCode());
    result = 31 * result + (url == null ? 0 : url.hashCode());
    return result;
  }

}
