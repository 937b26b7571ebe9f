/*
 * Builds a link preview (url, title, description, image) for one web page. getOpenGraph loads the
 * page twice: once through Jsoup's own connection, and once through fetchText. fetchText reads raw
 * bytes with URLConnection, may follow one og:url or frame redirect, and decodes the bytes with a
 * charset found in the page's meta tags. Each find method then tries Open Graph tags, Twitter tags
 * and plain HTML in a fixed order, checking the Jsoup-loaded document before the other one at each
 * step. The url field, set only through Builder, is the start of both fetches and the base for
 * every relative link.
 */
package com.lanrolix.cust.Board.net;

import com.lanrolix.cust.Board.item.OpenGraphData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Each instance serves a single page; getOpenGraph can be called again and fetches the page anew
 * each time.
 */
public class OpenGraph {

    /**
     * The requested page address, read by both fetches, by resolveUrl as the base for relative
     * links, and by findUrl as its last fallback.
     */
    private String url;

    /**
     * Instances come only from Builder, so url is the only state an instance ever holds.
     */
    private OpenGraph() {}

    public static class Builder {
        private String url;

        public Builder(String url) {
            this.url = url;
        }

        /**
         * Copies the address as given, with no check; a malformed address first fails inside
         * getOpenGraph.
         */
        public OpenGraph build() {
            OpenGraph og = new OpenGraph();
            og.url = this.url;
            return og;
        }
    }

    /**
     * Returns the raw response bytes of cUrl. When checkRedirect is true, it may instead return
     * the bytes of one other page named by og:url or a frame.
     */
    private ByteArrayOutputStream fetchPage(String cUrl, boolean checkRedirect) throws IOException {
        URL url = new URL(cUrl);
        URLConnection con = url.openConnection();
        // Only connecting is time-limited to five seconds; reading the body has no limit set here.
        con.setConnectTimeout(5000);
        // Sends a desktop browser User-Agent, so servers that vary their markup by agent answer as
        // they would to that browser.
        con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US) AppleWebKit/534.7 (KHTML, like Gecko) Chrome/7.0.517.44 Safari/534.7");
        // Sends only the language code of the default locale, such as "en" or "ko", without region
        // or weights.
        con.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
        // Asks for a fresh response rather than a cached one, so a changed page is seen on each
        // call.
        con.setUseCaches(false);
        con.connect();

        InputStream in = con.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        // Reads one byte per call. c stays within 0..255, so the char cast and write(int) store
        // each byte unchanged for the later charset decoding.
        while ((c = in.read()) != -1)
            out.write((char) c);
        in.close();

        if (checkRedirect) {
            // Decoded with the platform default charset only to look for tags here; fetchText does
            // the real decoding on the same bytes.
            Document doc = Jsoup.parse(out.toString());
            Elements metaOgUrl = doc.getElementsByAttributeValue("property", "og:url");
            for (Element e : metaOgUrl) {
                if (e.hasAttr("content")) {
                    String redir_url = e.attr("content").trim();
                    // Resolved before the comparison, so a relative og:url naming this page is no
                    // redirect.
                    if (isNotBlank(redir_url) && !cUrl.equals(resolveUrl(redir_url)) && isWebUrl(resolveUrl(redir_url))) {
                        // Followed once: the target page's own og:url and frames are not, so two
                        // pages naming each other cannot loop.
                        return fetchPage(resolveUrl(redir_url), false);
                    }
                }
            }
            // 오래된 frame set 지원
            Elements frames = doc.getElementsByTag("frame");
            // Reached only when no og:url redirect was taken. The first frame whose src resolves
            // to an http or https address replaces the frameset page, with no comparison against
            // cUrl.
            for (Element e : frames) {
                if (e.hasAttr("src")) {
                    String redir_url = e.attr("src");
                    if (isNotBlank(redir_url)) {
                        String target = resolveUrl(redir_url);
                        if (isWebUrl(target)) {
                            return fetchPage(target, false);
                        }
                    }
                }
            }
        }
        // Returned undecoded, because detectCharset and fetchText still need the raw bytes.
        return out;
    }

    /**
     * Picks the charset name for decoding, first from an http-equiv content-type meta, then from a
     * meta charset attribute. For example, content "text/html; charset=EUC-KR" splits into
     * "text/html" and " charset=EUC-KR", which trims and strips to "EUC-KR".
     */
    private String detectCharset(ByteArrayOutputStream out) {
        Document doc = Jsoup.parse(out.toString());
        Elements head = doc.getElementsByAttributeValue("http-equiv", "content-type");
        for (Element e : head) {
            if (e.hasAttr("content")) {
                String content = e.attr("content");
                if (isNotBlank(content)) {
                    String[] kv = content.split(Pattern.quote(";"));
                    for (String s : kv) {
                        if (s.contains("charset=")) {
                            String charset = s.trim().replaceAll(Pattern.quote("charset="), "");
                            if (isNotBlank(charset)) {
                                return charset;
                            }
                        }
                    }
                }
            }
        }

        // Covers the shorter meta charset form; the first element with a non-blank value wins.
        Elements meta = doc.getElementsByAttribute("charset");
        for (Element e : meta) {
            String charset = e.attr("charset");
            if (isNotBlank(charset)) {
                return charset;
            }
        }

        // Used when neither meta form gives a name.
        return "utf-8";
    }

    /** Only web pages are followed, never a local file or another scheme. */
    private boolean isWebUrl(String cUrl) {
        String lowered = cUrl.toLowerCase(Locale.ROOT);
        return lowered.startsWith("http://") || lowered.startsWith("https://");
    }

    /**
     * Makes a link absolute against url, the requested page, even when fetchPage followed a
     * redirect. For example, with url ending in "/a/b.html", "c.png" becomes ".../a/c.png", while
     * "/img/x.png" replaces the whole path.
     */
    private String resolveUrl(String cUrl) {
        try {
            // The prefix check is case-sensitive; an uppercase scheme goes through URI.resolve,
            // which returns an absolute URI as it stands.
            return (cUrl.startsWith("http://") || cUrl.startsWith("https://")) ?
                    cUrl : new URI(this.url).resolve(cUrl).toString();
        } catch (URISyntaxException e) {
            // A syntax error in either the base or the value returns the value unchanged, so
            // callers may get a still-relative string.
            return cUrl;
        }
    }

    /**
     * Fetching, charset detection and decoding all work on the same bytes, so the page is
     * requested only once per call. An unknown charset name makes toString throw
     * UnsupportedEncodingException, an IOException.
     */
    private String fetchText(String url) throws IOException {
        ByteArrayOutputStream out = fetchPage(url, true);
        String charset = detectCharset(out);
        return out.toString(charset);
    }

    /**
     * Tries og:title, twitter:title and then name="title", checking doc before doc2 at each
     * source. Elements.hasAttr is true if any match has the attribute, and attr gives the first
     * such value, so only the first matching tag is ever read.
     */
    private String findTitle(Document doc, Document doc2) {
        String title = "";
        // Prefer Open Graph tags over HTML ones
        Elements og = doc.getElementsByAttributeValue("property", "og:title");
        if (og.hasAttr("content")) {
            title = og.attr("content");
            if (isNotBlank(title)) {
                return title;
            }
        }
        og = doc2.getElementsByAttributeValue("property", "og:title");
        if (og.hasAttr("content")) {
            title = og.attr("content");
            if (isNotBlank(title)) {
                return title;
            }
        }
        // Or return the twitter title
        og = doc.getElementsByAttributeValue("name", "twitter:title");
        if (og.hasAttr("content")) {
            title = og.attr("content");
            if (isNotBlank(title)) {
                return title;
            }
        }
        og = doc2.getElementsByAttributeValue("name", "twitter:title");
        if (og.hasAttr("content")) {
            title = og.attr("content");
            if (isNotBlank(title)) {
                return title;
            }
        }
        og = doc.getElementsByAttributeValue("name", "title");
        if (og.hasAttr("content")) {
            title = og.attr("content");
            if (isNotBlank(title)) {
                return title;
            }
        }
        og = doc2.getElementsByAttributeValue("name", "title");
        if (og.hasAttr("content")) {
            title = og.attr("content");
            if (isNotBlank(title)) {
                return title;
            }
        }
        // Or the HTML title
        title = doc2.title();
        if (!isNotBlank(title)) {
            // Or the HTML title
            title = doc.title();
            if (!isNotBlank(title)) {
                // If there is nothing
                title = "";
            }
        }

        return title;
    }

    /**
     * Same meta order as findTitle, then body text as a fallback. The text of p elements is tried
     * before div elements, each in doc and then doc2, and an empty string is returned when all are
     * blank.
     */
    private String findDescription(Document doc, Document doc2) {
        String description = "";
        // Prefer Open Graph tags over HTML ones
        Elements og = doc.getElementsByAttributeValue("property", "og:description");
        if (og.hasAttr("content")) {
            description = og.attr("content");
            if (isNotBlank(description)) {
                return description;
            }
        }
        og = doc2.getElementsByAttributeValue("property", "og:description");
        if (og.hasAttr("content")) {
            description = og.attr("content");
            if (isNotBlank(description)) {
                return description;
            }
        }
        // Or return the twitter description
        og = doc.getElementsByAttributeValue("name", "twitter:description");
        if (og.hasAttr("content")) {
            description = og.attr("content");
            if (isNotBlank(description)) {
                return description;
            }
        }
        og = doc2.getElementsByAttributeValue("name", "twitter:description");
        if (og.hasAttr("content")) {
            description = og.attr("content");
            if (isNotBlank(description)) {
                return description;
            }
        }
        // Or return the HTML description
        og = doc.getElementsByAttributeValue("name", "description");
        if (og.hasAttr("content")) {
            description = og.attr("content");
            if (isNotBlank(description)) {
                return description;
            }
        }
        og = doc2.getElementsByAttributeValue("name", "description");
        if (og.hasAttr("content")) {
            description = og.attr("content");
            if (isNotBlank(description)) {
                return description;
            }
        }
        // If there is nothing, maybe found a good description in the first paragraph of an article
        Elements articles = doc.getElementsByTag("p");
        // e.text() joins the text of all descendants, so the first p with any visible text wins,
        // even if it is a short caption.
        for (Element e : articles) {
            if (e.hasText() && isNotBlank(e.text())) {
                description = e.text();
                break;
            }
        }
        if (isNotBlank(description)) {
            return description;
        }

        articles = doc2.getElementsByTag("p");
        for (Element e : articles) {
            if (e.hasText() && isNotBlank(e.text())) {
                description = e.text();
                break;
            }
        }
        if (isNotBlank(description)) {
            return description;
        }

        // If there is nothing, maybe found a good description in the first div of an article
        articles = doc.getElementsByTag("div");
        // Divs come in document order, so an outer div containing the whole page usually matches
        // first, and its full combined text becomes the description.
        for (Element e : articles) {
            if (e.hasText() && isNotBlank(e.text())) {
                description = e.text();
                break;
            }
        }
        if (isNotBlank(description)) {
            return description;
        }

        articles = doc2.getElementsByTag("div");
        for (Element e : articles) {
            if (e.hasText() && isNotBlank(e.text())) {
                description = e.text();
                break;
            }
        }
        if (isNotBlank(description)) {
            return description;
        }

        return "";
    }

    /**
     * Only og:url and twitter:url are checked. Without them the requested address is returned, not
     * any page that fetchPage redirected to.
     */
    private String findUrl(Document doc, Document doc2) {
        String ogUrl = "";
        // Prefer Open Graph tags over HTML ones
        Elements og = doc.getElementsByAttributeValue("property", "og:url");
        if (og.hasAttr("content")) {
            ogUrl = og.attr("content");
            if (isNotBlank(ogUrl)) {
                return resolveUrl(ogUrl);
            }
        }
        og = doc2.getElementsByAttributeValue("property", "og:url");
        if (og.hasAttr("content")) {
            ogUrl = og.attr("content");
            if (isNotBlank(ogUrl)) {
                return resolveUrl(ogUrl);
            }
        }
        // Or return the twitter url
        og = doc.getElementsByAttributeValue("name", "twitter:url");
        if (og.hasAttr("content")) {
            ogUrl = og.attr("content");
            if (isNotBlank(ogUrl)) {
                return resolveUrl(ogUrl);
            }
        }
        og = doc2.getElementsByAttributeValue("name", "twitter:url");
        if (og.hasAttr("content")) {
            ogUrl = og.attr("content");
            if (isNotBlank(ogUrl)) {
                return resolveUrl(ogUrl);
            }
        }

        // this.url is returned as given, without resolveUrl.
        return this.url;
    }

    /**
     * After the Open Graph and Twitter meta tags, searches doc through a fixed tag order and then
     * repeats the same order in doc2. The order is: a div whose first child is an img with a width
     * attribute, then an img inside a span, a p or a dd, and finally any img.
     */
    private String findImage(Document doc, Document doc2) {
        String image = "";
        // Prefer Open Graph image tags over HTML ones
        Elements ogImage = doc.getElementsByAttributeValue("property", "og:image");
        if (ogImage.hasAttr("content")) {
            image = ogImage.attr("content");
            if (isNotBlank(image)) {
                return resolveUrl(image);
            }
        }
        ogImage = doc2.getElementsByAttributeValue("property", "og:image");
        if (ogImage.hasAttr("content")) {
            image = ogImage.attr("content");
            if (isNotBlank(image)) {
                return resolveUrl(image);
            }
        }
        // Or return the twitter image
        ogImage = doc.getElementsByAttributeValue("name", "twitter:image");
        if (ogImage.hasAttr("content")) {
            image = ogImage.attr("content");
            if (isNotBlank(image)) {
                return resolveUrl(image);
            }
        }
        ogImage = doc2.getElementsByAttributeValue("name", "twitter:image");
        if (ogImage.hasAttr("content")) {
            image = ogImage.attr("content");
            if (isNotBlank(image)) {
                return resolveUrl(image);
            }
        }

        // Or return the first image inside an article
        Elements articles = doc.getElementsByTag("div");
        for (Element e : articles) {
            if (e.children().size() > 0) {
                Element el = e.child(0);
                // A width attribute is required, which skips small unsized images such as icons
                // that often sit first in layout divs; src is not checked here, unlike the later
                // loops.
                if (el.tagName().equals("img") && el.hasAttr("width")) {
                    String src = resolveUrl(el.attr("src"));
                    if (isNotBlank(src)) {
                        // Resolving an already-absolute http or https value again returns it as
                        // is.
                        return resolveUrl(src);
                    }
                }
            }
        }

        // getElementsByTag searches all descendants, so an img nested at any depth inside a span
        // counts.
        articles = doc.getElementsByTag("span");
        for (Element e : articles) {
            Elements imgs = e.getElementsByTag("img");
            for (Element el : imgs) {
                if (el.hasAttr("src")) {
                    String src = resolveUrl(el.attr("src"));
                    if (isNotBlank(src)) {
                        return resolveUrl(src);
                    }
                }
            }
        }

        articles = doc.getElementsByTag("p");
        for (Element e : articles) {
            Elements imgs = e.getElementsByTag("img");
            for (Element el : imgs) {
                if (el.hasAttr("src")) {
                    String src = resolveUrl(el.attr("src"));
                    if (isNotBlank(src)) {
                        return resolveUrl(src);
                    }
                }
            }
        }

        articles = doc.getElementsByTag("dd");
        for (Element e : articles) {
            Elements imgs = e.getElementsByTag("img");
            for (Element el : imgs) {
                if (el.hasAttr("src")) {
                    String src = resolveUrl(el.attr("src"));
                    if (isNotBlank(src)) {
                        return resolveUrl(src);
                    }
                }
            }
        }

        // Last resort for doc: the first img anywhere with a non-blank resolved src, before doc2
        // is searched at all.
        articles = doc.getElementsByTag("img");
        for (Element e : articles) {
            if (e.hasAttr("src")) {
                String src = resolveUrl(e.attr("src"));
                if (isNotBlank(src)) {
                    return resolveUrl(src);
                }
            }
        }

        articles = doc2.getElementsByTag("div");
        for (Element e : articles) {
            if (e.children().size() > 0) {
                Element el = e.child(0);
                if (el.tagName().equals("img") && el.hasAttr("width")) {
                    String src = resolveUrl(el.attr("src"));
                    if (isNotBlank(src)) {
                        return resolveUrl(src);
                    }
                }
            }
        }

        articles = doc2.getElementsByTag("span");
        for (Element e : articles) {
            Elements imgs = e.getElementsByTag("img");
            for (Element el : imgs) {
                if (el.hasAttr("src")) {
                    String src = resolveUrl(el.attr("src"));
                    if (isNotBlank(src)) {
                        return resolveUrl(src);
                    }
                }
            }
        }

        articles = doc2.getElementsByTag("p");
        for (Element e : articles) {
            Elements imgs = e.getElementsByTag("img");
            for (Element el : imgs) {
                if (el.hasAttr("src")) {
                    String src = resolveUrl(el.attr("src"));
                    if (isNotBlank(src)) {
                        return resolveUrl(src);
                    }
                }
            }
        }

        articles = doc2.getElementsByTag("dd");
        for (Element e : articles) {
            Elements imgs = e.getElementsByTag("img");
            for (Element el : imgs) {
                if (el.hasAttr("src")) {
                    String src = resolveUrl(el.attr("src"));
                    if (isNotBlank(src)) {
                        return resolveUrl(src);
                    }
                }
            }
        }

        articles = doc2.getElementsByTag("img");
        for (Element e : articles) {
            if (e.hasAttr("src")) {
                String src = resolveUrl(e.attr("src"));
                if (isNotBlank(src)) {
                    return resolveUrl(src);
                }
            }
        }

        // Empty when no source in either document gave an image.
        return "";
    }

    /**
     * False for null and for strings of only whitespace or control characters, since trim removes
     * every char up to U+0020.
     */
    private boolean isNotBlank(String s) {
        return s != null && s.trim().length() != 0;
    }

    /**
     * Loads the same page two ways, so that a charset or redirect handled by only one of the two
     * paths still yields data. IOException escapes only when both Jsoup's request and the
     * fetchText fallback for doc fail.
     */
    public OpenGraphData getOpenGraph() throws IOException {
        Document doc;
        try {
            doc = Jsoup.connect(this.url).get();
        } catch (Exception e1) {
            e1.printStackTrace();
            // When Jsoup's own request fails, the raw fetch supplies doc, and it runs again below
            // for doc2, so the page is requested twice this way.
            doc = Jsoup.parse(fetchText(this.url));
        }
        Document doc2;
        try {
            doc2 = Jsoup.parse(fetchText(this.url));
        } catch (Exception e) {
            e.printStackTrace();
            // With doc2 equal to doc, each find step checks the same document twice, which changes
            // nothing but costs a repeated search.
            doc2 = doc;
        }

        // Both documents get the requested address as their base, whichever page the raw fetch
        // ended on.
        doc.setBaseUri(this.url);
        doc2.setBaseUri(this.url);

        OpenGraphData openGraphData = new OpenGraphData();
        // The four lookups only read the documents and url, so their order does not matter.
        openGraphData.url = findUrl(doc, doc2);
        openGraphData.title = findTitle(doc, doc2);
        openGraphData.description = findDescription(doc, doc2);
        openGraphData.image = findImage(doc, doc2);

        return openGraphData;
    }
}
