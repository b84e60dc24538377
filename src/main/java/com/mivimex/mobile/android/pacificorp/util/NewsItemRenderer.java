/*
 * Builds an HTML page for a news item showing its title, publication date and description, and
 * returns the page URL-encoded. Web, phone, email and map addresses in the description are turned
 * into links. The background colour sits in a static field, so a colour set through one instance
 * applies to every later render call on any instance until it is set again.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;

import com.mivimex.mobile.core.model.news.NewsItem;

import java.net.URLEncoder;

public class NewsItemRenderer {
    public static final String UTF_8 = "utf-8";
    public static final String TEXT_HTML = "text/html";
    private static String backgroundColor = "#ffffff";

    /**
     * Drops the first two hex digits, which are the alpha byte of an ARGB int: 0xFF336699 gives
     * ff336699 and then #336699.
     */
    private static String colorToHex(int color) {
        String hex = Integer.toHexString(color);
        hex = "#" + hex.substring(2);
        return hex;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = colorToHex(color);
    }

    public String render(NewsItem newsItem, int color) {
        setBackgroundColor(color);
        return render(newsItem);
    }

    public String render(NewsItem newsItem) {
        String title = newsItem.getTitle();

        String description = newsItem.getDescription();
        // center tags are swapped for tt so they survive the Html.fromHtml and Html.toHtml round
        // trip, and are swapped back afterwards. A tt tag already in the description therefore
        // also comes out as center.
        String noCenterTag = description.replaceAll("<center>", "<tt>");
        String noCenterTag2 = noCenterTag.replaceAll("</center>", "</tt>");
        SpannableString spannableString = new SpannableString(Html.fromHtml(noCenterTag2));
        Linkify.addLinks(spannableString, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES
                | Linkify.MAP_ADDRESSES);
        String finalDescription = Html.toHtml(spannableString);
        String centered = finalDescription.replaceAll("<tt>", "<center>");
        centered = centered.replaceAll("</tt>", "</center>");

        String pubDate = newsItem.getPubDate();

        String html = "<html><body bgcolor=%s>" +
                "\t<h3 style=\"margin-bottom: 10px\">%s</h3>" +
                "\t<span style=\"color: gray\">%s</span><br />%s " +
                "</body></html>";
        // URLEncoder turns spaces into plus signs and literal plus signs into %2B, so the replace
        // below restores the spaces without touching real plus signs.
        String returnVal = URLEncoder.encode(String.format(html, backgroundColor, title, pubDate, centered));
        // replace "+" with spaces

        return returnVal.replaceAll("\\+", " ");
    }

    /**
     * The message is inserted into the markup as given, and both colours pass through colorToHex,
     * so their alpha is ignored.
     */
    public static String getErrorPage(int bg, int text, String message) {
        String s = "<html><head><style type=\"text/css\">body{background-color:" + colorToHex(bg) + ";} #text{"
                + "position:relative; top:45%; width:100%; color:" + colorToHex(text) + "; text-align:center;} </style>"
                + "</head><body><p id=\"text\">" + message + "</p></body></html>";
        return s;
    }
}
