// Stand-in for MCEF's browser: plain state (URL, size, focus, closed); each page it loads is fetched with a plain HTTP GET and shown as text, one row for the title and one for each link; a mouse click on a link's row navigates there.
package com.cinemamod.mcef;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MCEFBrowser {
    /** Height of one row of the page, in browser pixels. */
    public static final int ROW_HEIGHT = 20;
    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TITLE = Pattern.compile("<(title|h1)[^>]*>(.*?)</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** A link of the page: its text and where it points (already resolved against the page). */
    public record Link(String text, String url) {
    }

    private final boolean transparent;
    private final MCEFRenderer renderer = new MCEFRenderer(this::shownText);
    private String url;
    private String title = "";
    private List<Link> links = List.of();
    private int width;
    private int height;
    private boolean focused;
    private boolean closed;
    private int pressedRow = -1;

    MCEFBrowser(String url, boolean transparent) {
        this.transparent = transparent;
        loadURL(url);
    }

    /** Navigates: the URL is kept (getURL) and the page fetched (plain HTTP GET for http and https URLs). */
    public void loadURL(String url) {
        this.url = url;
        this.links = List.of();
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            this.title = "(nothing to show for " + url + ")";
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(5000);
            int code = conn.getResponseCode();
            if (code != 200) {
                title = "(page not loaded: HTTP " + code + ")";
                conn.disconnect();
                return;
            }
            String page;
            try (InputStream in = conn.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher t = TITLE.matcher(page);
            title = t.find() ? text(t.group(2)) : url;
            List<Link> found = new ArrayList<>();
            Matcher a = LINK.matcher(page);
            while (a.find()) {
                found.add(new Link(text(a.group(2)), resolve(unescape(a.group(1)))));
            }
            links = List.copyOf(found);
        } catch (IOException | RuntimeException e) {
            title = "(page not loaded: " + e + ")";
        }
    }

    /** The link against this page's URL; a link of only a query replaces the page's query. */
    private String resolve(String href) {
        if (href.startsWith("?")) {
            int end = url.indexOf('?') >= 0 ? url.indexOf('?') : url.indexOf('#') >= 0 ? url.indexOf('#') : url.length();
            return url.substring(0, end) + href;
        }
        try {
            return URI.create(url).resolve(href).toString();
        } catch (RuntimeException e) {
            return href;
        }
    }

    private static String text(String html) {
        return unescape(html.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").strip());
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    public String getURL() {
        return url;
    }

    public MCEFRenderer getRenderer() {
        return renderer;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    /** A press of the left button on a link's row, followed by its release on the same row, follows the link. */
    public void sendMousePress(int x, int y, int button) {
        pressedRow = button == 0 ? y / ROW_HEIGHT : -1;
    }

    public void sendMouseRelease(int x, int y, int button) {
        int row = y / ROW_HEIGHT;
        if (button == 0 && row == pressedRow && row >= 1 && row <= links.size()) {
            loadURL(links.get(row - 1).url());
        }
        pressedRow = -1;
    }

    public void sendMouseMove(int x, int y) {
    }

    public void close() {
        closed = true;
        renderer.cleanup();
        MCEF.BROWSERS.remove(this);
    }

    // ---- read by the host and tests ----

    /** What the page shows, row by row: its title, then each link as {@code [link] text}. */
    public List<String> shownText() {
        List<String> rows = new ArrayList<>();
        rows.add(title);
        for (Link link : links) {
            rows.add("[link] " + link.text());
        }
        return rows;
    }

    public List<Link> getLinks() {
        return links;
    }

    /** Where the link's row is, in browser pixels (x, y); null when the page has no such link. */
    public int[] linkPosition(Link link) {
        int index = links.indexOf(link);
        return index < 0 ? null : new int[] {Math.max(width, 2) / 2, (index + 1) * ROW_HEIGHT + ROW_HEIGHT / 2};
    }

    public boolean isTransparent() {
        return transparent;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean isClosed() {
        return closed;
    }
}
