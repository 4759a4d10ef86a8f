/*
 * WebStandIn: stand-in for every outside web host that Glopex reads (the hosts listed below, the
 * translation service of com.telnorix.web.Translater among them). It is a small HTTP proxy
 * server on 127.0.0.1 (JDK com.sun.net.httpserver): the program reaches it with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089, so each request comes with an absolute URL
 * ("GET http://host/path?q HTTP/1.1") and is answered by host and path, in the format the
 * program's own parser reads, computed from the request and the small tables below:
 *
 *   moneycentral.msn.com      /scripts/webquote.dll              stock and index quotes (Stock)
 *   finance.yahoo.com         /l                                 symbol look-up (StockLooker)
 *   www.valuepro.net          /cgi-v/download.pl                 valuation data (StockValue)
 *   search.weather.yahoo.com  /search/weather2                   weather (WeatherLoader)
 *   www.ozforex.com.au        /cgi-bin/custconvert.asp           currency (CurrencyForex)
 *   www.newprocessdesign.com  /apps/timedistance/calculator.cfm  airport distance
 *   email.people.yahoo.com    /py/psSearch.py                    people search (YahooEmailSearch)
 *   usenet-addresses.mit.edu  /cgi-bin/udb                       Usenet addresses
 *   lcweb2.loc.gov            /frd/cs/<cc>toc.html               country study (CountryInfoPanel)
 *   www.cia.gov               /cia/publications/factbook/geos/<cc>.html   factbook page
 *   www.lib.utexas.edu        /maps/world.html, /maps/<region>.html       world map (HtmlViewer)
 *   www.geolab.nrcan.gc.ca    /cgi-bin/geomag/MIRP/run_mirp      declination (Geomagnetic)
 *   translate.example         /translate                         word-by-word translation
 *   updates.example           /software/dist/V5/...              patch list and jardiff patch
 *
 * Unknown inputs get what the real site gave for "not found"; unknown hosts and pages get 404.
 * It never redirects and never compresses; pages are 200 text/html with lines ending in "\n".
 * The update server diffs the built jar (system property stubs.glopex.jar, default
 * target/glopex.jar) against the same jar with one added entry, with the served
 * jnlp.sample.jardiff.JarDiff.
 *
 * Run alone: java -cp <test classes>:<webstart-jnlp-servlet jar> stubs.WebStandIn [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class WebStandIn {

    /**
     * symbol|name|exchange|price|previous close|open|day high|day low|volume|average volume|
     * 52-week high|52-week low|% held by institutions|rating|earnings per share|shares (millions)|
     * dividend per share, then the valuation baseline: excess return period|revenues (millions)|
     * revenue growth %|net operating profit margin %|tax rate %|depreciation %|investment %|
     * working capital %|short-term assets|short-term liabilities|beta|debt|preferred stock.
     */
    static final String[] STOCKS = {
        "IBM|International Business Machines Corp|NYSE|85.30|84.10|84.60|85.90|84.20|5123400|6210000|99.10|71.85|52.1|7|4.87|1640|0.80|10|96293|4.0|11.5|30.0|4.8|5.2|3.5|46970|35151|1.05|22927|0",
        "MSFT|Microsoft Corp|NASDAQ|25.80|25.95|25.90|26.10|25.62|61234000|64500000|30.20|23.82|58.3|8|1.12|10800|0.32|10|39788|8.0|38.0|32.0|2.0|2.5|5.0|48737|16877|1.10|0|0",
        "ORCL|Oracle Corp|NASDAQ|12.90|12.75|12.80|13.05|12.70|28450000|31200000|14.87|9.78|61.2|6|0.57|5180|0|10|10156|7.0|34.0|30.0|2.5|3.0|4.0|12128|5025|1.30|161|0",
        "INTC|Intel Corp|NASDAQ|22.40|22.85|22.80|22.95|22.31|52100000|58700000|34.60|19.64|57.4|5|1.16|6290|0.32|10|34209|7.5|30.0|28.0|12.0|11.0|6.0|24058|6586|1.40|703|0",
        "CSCO|Cisco Systems Inc|NASDAQ|18.20|18.05|18.10|18.35|17.98|47300000|52600000|29.39|17.53|65.0|6|0.62|6640|0|10|22045|10.0|26.0|31.0|3.0|3.5|5.0|20882|6843|1.55|0|0",
        "GE|General Electric Co|NYSE|35.60|35.41|35.45|35.80|35.20|17560000|19800000|37.75|28.88|52.8|7|1.60|10580|0.88|10|152363|6.0|14.0|19.0|5.5|7.5|2.0|52200|41300|1.00|312000|0",
        "AAPL|Apple Computer Inc|NASDAQ|42.50|41.79|41.95|42.77|41.60|18920000|14300000|43.85|14.06|69.9|9|0.74|396|0|10|8279|15.0|8.0|25.0|2.0|2.5|3.0|7055|3449|1.25|0|0",
        "DELL|Dell Inc|NASDAQ|39.80|40.12|40.05|40.36|39.55|11870000|13400000|42.57|31.14|63.5|7|1.18|2490|0|10|49205|12.0|8.5|29.0|0.8|1.0|-2.0|16897|14136|1.20|505|0",
        "SUNW|Sun Microsystems Inc|NASDAQ|4.10|4.15|4.14|4.19|4.06|71200000|88000000|5.23|3.47|51.0|3|-0.11|3390|0|10|11185|2.0|1.0|20.0|4.0|4.0|2.0|7608|5787|1.80|1175|0",
        "SAP.DE|SAP AG|XETRA|132.45|131.90|132.00|133.10|131.40|2145000|2350000|145.80|104.56|30.5|7|4.25|316|0.80|10|7514|7.0|23.0|37.0|2.5|3.0|4.0|6244|3007|1.30|0|0",
        "BP.L|BP plc|LSE|5.40|5.36|5.37|5.44|5.33|41500000|45200000|5.73|4.21|40.2|6|0.46|21700|0.16|10|285059|3.0|7.0|33.0|4.0|5.0|1.0|70000|70000|0.80|22000|0",
        // the program's own default portfolio (StockManager)
        "AMZN|Amazon.com Inc|NASDAQ|41.50|41.02|41.10|41.95|40.85|7350000|8120000|57.82|33.00|66.0|6|0.88|409|0|10|6921|25.0|6.0|5.0|2.0|3.0|-5.0|2550|2100|2.10|1855|0",
        "AOL|AOL Time Warner Inc|NYSE|17.20|17.05|17.10|17.40|16.95|21500000|24300000|19.31|13.62|55.0|5|0.55|4560|0|10|39565|4.0|12.0|35.0|8.0|7.0|2.0|12000|13000|1.90|22000|0",
        "HD|Home Depot Inc|NYSE|35.10|34.88|34.95|35.44|34.72|8900000|10100000|38.50|28.70|62.0|7|1.95|2200|0.34|10|64816|10.0|10.5|37.5|2.0|6.0|3.0|13328|10529|1.20|856|0",
        "MOT|Motorola Inc|NYSE|18.40|18.22|18.30|18.62|18.11|15700000|17300000|20.89|11.32|58.0|6|0.37|2370|0.16|10|27058|8.0|6.0|30.0|3.5|3.0|2.0|18000|11000|1.45|7000|0",
        "T|AT&T Corp|NYSE|14.85|14.95|14.92|15.05|14.76|9800000|11200000|21.98|13.59|52.0|4|-1.20|795|0.95|10|34529|-8.0|8.0|35.0|14.0|9.0|1.0|10000|12000|1.00|13000|0",
        "WMT|Wal-Mart Stores Inc|NYSE|53.20|52.95|53.00|53.58|52.76|10500000|12400000|61.31|51.08|39.0|7|2.13|4230|0.52|10|256329|11.0|5.8|36.0|1.5|4.0|0.5|34421|37418|0.90|20000|0",
        "YHOO|Yahoo Inc|NASDAQ|34.60|34.18|34.25|34.95|34.02|19600000|22500000|37.50|19.34|60.0|7|0.34|1380|0|10|1625|40.0|15.0|30.0|5.0|4.0|2.0|3000|1000|2.40|750|0",
    };

    /** index|name|last|previous close|day high|day low */
    static final String[] INDEXES = {
        "$INDU|Dow Jones Industrial Average|10340.02|10287.34|10362.10|10251.33",
        "$COMPX|Nasdaq Composite|2052.35|2040.81|2058.77|2036.49",
        "$INX|S&P 500|1191.17|1184.17|1193.65|1182.51",
    };

    /** city|region|temperature (F)|condition|humidity %|wind (mph)|high (F)|low (F) */
    static final String[] WEATHER = {
        "New York|NY|58|Partly Cloudy|55|12|63|48", "Boston|MA|54|Cloudy|62|14|58|44",
        "Chicago|IL|49|Light Rain|80|18|52|41", "Dallas|TX|74|Sunny|40|9|79|60",
        "Los Angeles|CA|71|Fair|45|6|75|58", "San Francisco|CA|62|Fog|78|11|65|52",
        "Seattle|WA|52|Showers|85|8|55|45", "Miami|FL|82|Scattered Thunderstorms|74|10|86|74",
        "Washington|DC|61|Mostly Sunny|50|7|66|49", "Toronto|Canada|47|Cloudy|70|15|50|38",
        "London|United Kingdom|55|Drizzle|88|13|57|46", "Paris|France|59|Partly Cloudy|65|9|62|47",
        "Berlin|Germany|53|Cloudy|72|11|56|42", "Cairo|Egypt|86|Sunny|25|8|91|68",
        "Mecca|Saudi Arabia|97|Sunny|18|6|102|79", "Mumbai|India|88|Haze|70|7|91|79",
        "Tokyo|Japan|66|Fair|60|6|70|57", "Sydney|Australia|70|Mostly Sunny|55|12|74|60",
        "Anchorage|AK|38|Snow Showers|75|10|41|30", "Atlanta|GA|68|Partly Cloudy|58|8|73|55",
        "Birmingham|AL|70|Sunny|52|6|75|54", "Denver|CO|55|Windy|30|22|61|38",
        "Detroit|MI|48|Mostly Cloudy|68|13|51|39", "Honolulu|HI|83|Scattered Showers|65|15|85|72",
        "Houston|TX|79|Humid|78|9|84|68", "Phoenix|AZ|88|Sunny|12|7|93|68",
        "Montreal|Canada|45|Cloudy|72|14|48|36", "Ottawa|Canada|44|Light Snow|80|12|46|33",
        "Vancouver|Canada|51|Rain|88|9|53|44", "Mexico City|Mexico|70|Partly Cloudy|45|5|75|50",
        "Sao Paulo|Brazil|77|Thunderstorms|80|6|81|64", "Edinburgh|United Kingdom|49|Showers|85|17|51|41",
        "Manchester|United Kingdom|52|Rain|90|12|54|44", "Lyon|France|57|Sunny|60|5|63|45",
        "Marseille|France|66|Sunny|55|18|70|55", "Moscow|Russia|38|Cloudy|78|11|41|31",
        "Istanbul|Turkey|62|Partly Cloudy|70|13|66|54", "Alexandria|Egypt|78|Sunny|60|12|81|67",
        "Johannesburg|South Africa|72|Thunderstorms|55|8|77|55", "Jeddah|Saudi Arabia|93|Haze|55|9|97|80",
        "Medina|Saudi Arabia|95|Sunny|15|8|100|75", "Riyadh|Saudi Arabia|99|Sunny|10|11|104|77",
        "Dubai|United Arab Emirates|95|Sunny|50|10|99|82", "Karachi|Pakistan|90|Haze|60|12|93|78",
        "Islamabad|Pakistan|84|Sunny|35|6|90|65", "New Delhi|India|91|Haze|40|5|97|75",
        "Kolkata|India|89|Thunderstorms|80|7|92|79", "Chennai|India|92|Partly Cloudy|70|10|95|81",
        "Beijing|China|68|Haze|40|8|74|54", "Osaka|Japan|68|Fair|60|7|72|58",
        "Kuala Lumpur|Malaysia|88|Thunderstorms|80|4|91|75", "Jakarta|Indonesia|89|Showers|78|5|91|76",
        "Canberra|Australia|62|Sunny|45|10|68|45", "Melbourne|Australia|64|Cloudy|60|14|68|52",
        "Perth|Australia|75|Sunny|40|15|80|60",
    };

    /** currency code|units per US dollar */
    static final String[] RATES = {
        "USD|1", "EUR|0.8212", "GBP|0.5530", "JPY|108.45", "CAD|1.3045", "AUD|1.3512",
        "NZD|1.4480", "CHF|1.2650", "HKD|7.7990", "SGD|1.6950", "INR|45.52", "MXN|11.21",
        "BRL|2.8950", "SEK|7.4820", "NOK|6.8630", "DKK|6.1080", "SAR|3.7502", "EGP|6.1950",
        "ZAR|6.3240", "CNY|8.2765", "KRW|1145.30", "FRF|5.3868", "DEM|1.6061", "ITL|1590.09",
        "ESP|136.64", "NLG|1.8097", "MXP|11.21", "ARS|2.9450", "AED|3.6725", "PKR|59.40",
        "IDR|9050", "MYR|3.8000", "TRL|1450000", "RUB|28.80", "THB|40.50", "PHP|56.00",
        "ILS|4.4500", "KWD|0.2948", "HUF|200.50", "PLZ|3.4500", "TWD|33.50", "CLP|620.0",
    };

    /** code|city|region|latitude|longitude */
    static final String[] AIRPORTS = {
        "ATL|Atlanta|GA|33.6367|-84.4281", "BOS|Boston|MA|42.3656|-71.0096",
        "ORD|Chicago|IL|41.9786|-87.9048", "DFW|Dallas|TX|32.8968|-97.0380",
        "DEN|Denver|CO|39.8617|-104.6731", "LAX|Los Angeles|CA|33.9425|-118.4081",
        "JFK|New York|NY|40.6398|-73.7789", "SFO|San Francisco|CA|37.6190|-122.3749",
        "SEA|Seattle|WA|47.4490|-122.3093", "MIA|Miami|FL|25.7932|-80.2906",
        "IAD|Washington|DC|38.9445|-77.4558", "YYZ|Toronto|ON|43.6772|-79.6306",
        "LHR|London|UK|51.4706|-0.4619", "CDG|Paris|FR|49.0128|2.5500",
        "FRA|Frankfurt|DE|50.0333|8.5706", "AMS|Amsterdam|NL|52.3086|4.7639",
        "CAI|Cairo|EG|30.1219|31.4056", "JED|Jeddah|SA|21.6796|39.1565",
        "DXB|Dubai|AE|25.2528|55.3644", "BOM|Mumbai|IN|19.0887|72.8679",
        "HKG|Hong Kong|HK|22.3089|113.9147", "NRT|Tokyo|JP|35.7647|140.3864",
        "SYD|Sydney|AU|-33.9461|151.1772", "GRU|Sao Paulo|BR|-23.4356|-46.4731",
        "IAH|Houston|TX|29.9844|-95.3414", "HNL|Honolulu|HI|21.3187|-157.9225",
        "YUL|Montreal|QC|45.4706|-73.7408", "YVR|Vancouver|BC|49.1939|-123.1844",
        "MAN|Manchester|UK|53.3537|-2.2750", "EDI|Edinburgh|UK|55.9500|-3.3725",
        "NCE|Nice|FR|43.6584|7.2159", "DEL|Delhi|IN|28.5562|77.1000",
        "CCU|Kolkata|IN|22.6547|88.4467", "KIX|Osaka|JP|34.4273|135.2440",
        "RUH|Riyadh|SA|24.9576|46.6988", "MED|Medina|SA|24.5534|39.7051",
        "KHI|Karachi|PK|24.9065|67.1608", "IST|Istanbul|TR|40.9769|28.8146",
        "MEL|Melbourne|AU|-37.6690|144.8410", "PER|Perth|AU|-31.9403|115.9669",
        "PEK|Beijing|CN|40.0799|116.6031", "SIN|Singapore|SG|1.3644|103.9915",
        "JNB|Johannesburg|ZA|-26.1337|28.2420", "MEX|Mexico City|MX|19.4363|-99.0721",
        "SVO|Moscow|RU|55.9726|37.4146",
    };

    /** first|last|city|state|country code|email (people search, Yahoo and Usenet) */
    static final String[] PEOPLE = {
        "John|Smith|Boston|MA|US|jsmith@example.org", "Jane|Smith|Chicago|IL|US|jane.smith@example.com",
        "Robert|Smith|Dallas|TX|US|rsmith@example.net", "Mary|Johnson|Seattle|WA|US|mjohnson@example.org",
        "Michael|Brown|Denver|CO|US|mbrown@example.com", "Linda|Davis|Miami|FL|US|ldavis@example.net",
        "David|Miller|Atlanta|GA|US|dmiller@example.org", "Susan|Wilson|San Francisco|CA|US|swilson@example.com",
        "James|Taylor|London||GB|jtaylor@example.co.uk", "Pierre|Martin|Paris||FR|pmartin@example.fr",
        "Hans|Schmidt|Berlin||DE|hschmidt@example.de", "Ahmed|Hassan|Cairo||EG|ahassan@example.com",
        "Yuki|Tanaka|Tokyo||JP|ytanaka@example.jp", "Maria|Garcia|Los Angeles|CA|US|mgarcia@example.com",
    };

    /** code|name|capital|region|population|area (sq km)|languages|currency */
    static final String[] COUNTRIES = {
        "us|United States|Washington, DC|North America|293,027,571|9,631,418|English, Spanish|US dollar",
        "ca|Canada|Ottawa|North America|32,507,874|9,984,670|English, French|Canadian dollar",
        "mx|Mexico|Mexico City|North America|104,959,594|1,972,550|Spanish|Mexican peso",
        "br|Brazil|Brasilia|South America|184,101,109|8,511,965|Portuguese|real",
        "ar|Argentina|Buenos Aires|South America|39,144,753|2,766,890|Spanish|Argentine peso",
        "gb|United Kingdom|London|Europe|60,270,708|244,820|English|British pound",
        "fr|France|Paris|Europe|60,424,213|547,030|French|euro",
        "de|Germany|Berlin|Europe|82,424,609|357,021|German|euro",
        "it|Italy|Rome|Europe|58,057,477|301,230|Italian|euro",
        "es|Spain|Madrid|Europe|40,280,780|504,782|Spanish|euro",
        "ru|Russia|Moscow|Europe|143,782,338|17,075,200|Russian|Russian ruble",
        "eg|Egypt|Cairo|Africa|76,117,421|1,001,450|Arabic|Egyptian pound",
        "ng|Nigeria|Abuja|Africa|137,253,133|923,768|English, Hausa, Yoruba, Igbo|naira",
        "za|South Africa|Pretoria|Africa|42,718,530|1,219,912|Afrikaans, English, Zulu|rand",
        "sa|Saudi Arabia|Riyadh|Middle East|25,100,425|1,960,582|Arabic|Saudi riyal",
        "in|India|New Delhi|Asia|1,065,070,607|3,287,590|Hindi, English|Indian rupee",
        "cn|China|Beijing|Asia|1,294,629,555|9,596,960|Mandarin Chinese|yuan",
        "jp|Japan|Tokyo|Asia|127,333,002|377,835|Japanese|yen",
        "au|Australia|Canberra|Oceania|19,913,144|7,686,850|English|Australian dollar",
        "ae|United Arab Emirates|Abu Dhabi|Middle East|2,523,915|82,880|Arabic, English|Emirati dirham",
        "tr|Turkey|Ankara|Middle East|68,893,918|780,580|Turkish|Turkish lira",
        "pk|Pakistan|Islamabad|Asia|159,196,336|803,940|Urdu, English|Pakistani rupee",
        "id|Indonesia|Jakarta|Asia|238,452,952|1,919,440|Bahasa Indonesia|Indonesian rupiah",
        "my|Malaysia|Kuala Lumpur|Asia|23,522,482|329,750|Bahasa Melayu, English|ringgit",
    };

    /** Language codes of the columns of WORDS. */
    static final String[] LANGUAGES = { "en", "fr", "de", "es", "it", "pt" };

    /** One word per language, in the order of LANGUAGES. */
    static final String[] WORDS = {
        "hello|bonjour|hallo|hola|ciao|olá", "good|bon|gut|bueno|buono|bom",
        "morning|matin|Morgen|mañana|mattina|manhã", "day|jour|Tag|día|giorno|dia",
        "night|nuit|Nacht|noche|notte|noite", "thanks|merci|danke|gracias|grazie|obrigado",
        "yes|oui|ja|sí|sì|sim", "no|non|nein|no|no|não", "the|le|der|el|il|o",
        "and|et|und|y|e|e", "is|est|ist|es|è|é", "I|je|ich|yo|io|eu",
        "you|vous|Sie|usted|lei|você", "we|nous|wir|nosotros|noi|nós",
        "world|monde|Welt|mundo|mondo|mundo", "time|temps|Zeit|tiempo|tempo|tempo",
        "city|ville|Stadt|ciudad|città|cidade", "country|pays|Land|país|paese|país",
        "water|eau|Wasser|agua|acqua|água", "house|maison|Haus|casa|casa|casa",
        "friend|ami|Freund|amigo|amico|amigo", "book|livre|Buch|libro|libro|livro",
        "love|amour|Liebe|amor|amore|amor", "sun|soleil|Sonne|sol|sole|sol",
        "moon|lune|Mond|luna|luna|lua", "star|étoile|Stern|estrella|stella|estrela",
        "red|rouge|rot|rojo|rosso|vermelho", "blue|bleu|blau|azul|blu|azul",
        "green|vert|grün|verde|verde|verde", "black|noir|schwarz|negro|nero|preto",
        "white|blanc|weiß|blanco|bianco|branco", "big|grand|groß|grande|grande|grande",
        "small|petit|klein|pequeño|piccolo|pequeno", "cat|chat|Katze|gato|gatto|gato",
        "dog|chien|Hund|perro|cane|cão", "one|un|eins|uno|uno|um",
        "two|deux|zwei|dos|due|dois", "three|trois|drei|tres|tre|três",
    };

    /** Number of the one patch the update server offers. */
    static final int PATCH = 1;

    private final HttpServer server;
    private final ExecutorService pool;

    private WebStandIn(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port, see getPort()). */
    public static WebStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(
                InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "WebStandIn");
            t.setDaemon(true);
            return t;
        });
        WebStandIn standIn = new WebStandIn(server, pool);
        server.createContext("/", standIn::handle);
        server.setExecutor(pool);
        server.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        WebStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : StandIns.WEB_PORT);
        System.out.println("WebStandIn: HTTP proxy on 127.0.0.1:" + s.getPort());
    }

    /** An answer: status, content type and body. */
    static class Reply {
        int status;
        String type;
        byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) { // asked directly, not as a proxy
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
            }
            Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            parseForm(uri.getRawQuery(), q);
            parseForm(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), q);
            Reply r;
            try {
                r = answer(host.toLowerCase(), uri.getPath(), q);
            } catch (Exception e) {
                e.printStackTrace();
                r = new Reply(500, "text/html", ("<html><body>Internal Server Error: "
                        + esc(e.toString()) + "</body></html>\n").getBytes("UTF-8"));
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
        } finally {
            ex.close();
        }
    }

    static void parseForm(String s, Map<String, String> q) throws IOException {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * Unlike a real HTTP proxy, which forwards each request to the host named in its URL, this one
     * never opens an outside connection. Every reply is built here from the host and path alone,
     * and any pair not matched below gets the 404 page. So a request only works if it names one of
     * these hosts exactly, in lower case after the toLowerCase in handle.
     */
    Reply answer(String host, String path, Map<String, String> q) throws IOException {
        String p = host + path;
        if (p.equals("moneycentral.msn.com/scripts/webquote.dll")) {
            return page(quote(param(q, "Symbol").toUpperCase()));
        } else if (p.equals("finance.yahoo.com/l")) {
            return page(lookup(param(q, "s"), param(q, "m").equalsIgnoreCase("US")));
        } else if (p.equals("www.valuepro.net/cgi-v/download.pl")) {
            return page(valuation(param(q, "filename").replaceFirst("(?i)\\.txt$", "").toUpperCase()));
        } else if (p.equals("search.weather.yahoo.com/search/weather2")) {
            return page(weather(param(q, "p")));
        } else if (p.equals("www.ozforex.com.au/cgi-bin/custconvert.asp")) {
            return page(currency(param(q, "Amount"), param(q, "ccy1"), param(q, "ccy2")));
        } else if (p.equals("www.newprocessdesign.com/apps/timedistance/calculator.cfm")) {
            return page(distance(param(q, "td_depart_val"), param(q, "td_destin_val")));
        } else if (p.equals("email.people.yahoo.com/py/psSearch.py")) {
            return page(people(q));
        } else if (p.equals("usenet-addresses.mit.edu/cgi-bin/udb")) {
            return page(usenet(q));
        } else if (host.equals("lcweb2.loc.gov") && path.matches("/frd/cs/[a-z]+toc\\.html")) {
            return country(path.substring(8, path.length() - 8), true);
        } else if (host.equals("www.cia.gov") && path.matches("/cia/publications/factbook/geos/[a-z]+\\.html")) {
            return country(path.substring(path.lastIndexOf('/') + 1, path.length() - 5), false);
        } else if (host.equals("www.lib.utexas.edu") && path.startsWith("/maps/")) {
            return map(path.substring(6));
        } else if (p.equals("www.geolab.nrcan.gc.ca/cgi-bin/geomag/MIRP/run_mirp")) {
            return page(declination(q));
        } else if (p.equals("translate.example/translate")) {
            return translate(param(q, "from"), param(q, "to"), param(q, "text"));
        } else if (host.equals("updates.example") && path.startsWith("/software/dist/V5/")) {
            return update(path.substring(18));
        }
        return notFound(host + path);
    }

    static String param(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : v.trim();
    }

    static Reply page(String text) throws IOException {
        return new Reply(200, "text/html", text.getBytes("UTF-8"));
    }

    static Reply notFound(String what) throws IOException {
        return new Reply(404, "text/html", ("<html><head><title>404 Not Found</title></head><body>\n"
                + "<h1>Not Found</h1>\n<p>The requested URL " + esc(what)
                + " was not found on this server.</p>\n</body></html>\n").getBytes("UTF-8"));
    }

    /** The table row whose first field equals key (ignoring case), split at '|'; or null. */
    static String[] row(String[] table, String key) {
        for (String line : table) {
            String[] f = line.split("\\|", -1);
            if (f[0].equalsIgnoreCase(key)) {
                return f;
            }
        }
        return null;
    }

    static double num(String s) {
        return Double.parseDouble(s);
    }

    static String fmt(String pattern, Object... args) {
        return String.format(Locale.US, pattern, args);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String head(String title) {
        return "<html>\n<head><title>" + esc(title) + "</title></head>\n<body>\n";
    }

    /* ------------------------------------------------------------------------- stock quote */

    /** One quote table row: two label/value pairs, each value after "&nbsp;". */
    static String quoteRow(String label1, String value1, String label2, String value2) {
        return "<TR><TD>" + label1 + "</TD><TD>&nbsp;" + value1 + "</TD><TD>" + label2
                + "</TD><TD>&nbsp;" + value2 + "</TD></TR>\n";
    }

    String quote(String symbol) {
        StringBuilder sb = new StringBuilder(head("MSN Money - Quote " + symbol));
        sb.append("<H1>Quote</H1>\n");
        // Index and stock figures come from the fixed INDEXES and STOCKS tables, so, unlike a live
        // quote service, every request gives the same prices, changes and volumes, whatever the
        // time of day. For example, $INX always shows last 1,191.17 and change +7.00, which is
        // 1191.17 minus the previous close of 1184.17.
        String[] i = row(INDEXES, symbol);
        String[] s = row(STOCKS, symbol);
        if (i != null) {
            double last = num(i[2]), prev = num(i[3]);
            sb.append("<H2>" + esc(i[1]) + "</H2>\n<TABLE>\n");
            sb.append(quoteRow("Last", fmt("%,.2f", last), "Change", fmt("%+,.2f", last - prev)));
            sb.append(quoteRow("High", fmt("%,.2f", num(i[4])), "% Change", fmt("%+.2f%%", (last - prev) * 100 / prev)));
            sb.append(quoteRow("Low", fmt("%,.2f", num(i[5])), "Previous Close", fmt("%,.2f", prev)));
        } else if (s != null) {
            double price = num(s[3]), prev = num(s[4]), eps = num(s[14]), shares = num(s[15]);
            sb.append("<H2>" + esc(s[1]) + " (" + s[0] + ")</H2>\n<TABLE>\n");
            sb.append(quoteRow("Last", fmt("%.2f", price), "Open", fmt("%.2f", num(s[5]))));
            sb.append(quoteRow("Change", fmt("%+.2f", price - prev), "Previous Close", fmt("%.2f", prev)));
            // Bid and Ask are not market quotes. They are always the last price minus and plus
            // 0.01; for IBM at 85.30 they are 85.29 and 85.31.
            sb.append(quoteRow("% Change", fmt("%+.2f%%", (price - prev) * 100 / prev), "Bid", fmt("%.2f", price - 0.01)));
            sb.append(quoteRow("Volume", fmt("%,d", Long.parseLong(s[8])), "Ask", fmt("%.2f", price + 0.01)));
            sb.append(quoteRow("Avg Daily Volume", fmt("%,d", Long.parseLong(s[9])), "% Held by Institutions", s[12] + "%"));
            sb.append(quoteRow("Day's High", fmt("%.2f", num(s[6])), "52 Week High", fmt("%.2f", num(s[10]))));
            sb.append(quoteRow("Day's Low", fmt("%.2f", num(s[7])), "52 Week Low", fmt("%.2f", num(s[11]))));
            sb.append("<TR><TD>StockScouter Rating</TD><TD><FONT COLOR=#000099>" + s[13] + "</FONT></TD></TR>\n");
            sb.append(quoteRow("P/E", eps > 0 ? fmt("%.1f", price / eps) : "0.0", "Market Cap", fmt("%.1f Bil", price * shares / 1000)));
            sb.append(quoteRow("Earnings/Share", fmt("%.2f", eps), "Shares Outstanding", fmt("%,.0f Mil", shares)));
            sb.append(quoteRow("Dividend/Share", fmt("%.2f", num(s[16])), "Exchange", s[2]));
        } else {
            sb.append("<P>" + esc(symbol) + " was not found. Please check the symbol and try again.</P>\n");
            return sb.append("</body>\n</html>\n").toString();
        }
        return sb.append("</TABLE>\n</body>\n</html>\n").toString();
    }

    /* ----------------------------------------------------------------------- symbol look-up */

    String lookup(String text, boolean usOnly) {
        StringBuilder rows = new StringBuilder();
        String t = text.toLowerCase();
        for (String line : STOCKS) {
            String[] s = line.split("\\|");
            boolean us = s[2].equals("NYSE") || s[2].equals("NASDAQ") || s[2].equals("AMEX");
            if (t.length() > 0 && (!usOnly || us)
                    && (s[0].equalsIgnoreCase(t) || s[1].toLowerCase().contains(t))) {
                rows.append("<tr><td><a href=\"/q?s=" + s[0] + "\">" + s[0] + "</a></td><td><small>"
                        + esc(s[1]) + "</small></td><td><small>" + s[2]
                        + "</small></td><td><small>Stock</small></td></tr>\n");
            }
        }
        StringBuilder sb = new StringBuilder(head("Yahoo! Finance - Symbol Lookup"));
        if (rows.length() == 0) {
            sb.append("<p>There are no results for <b>" + esc(text) + "</b>.</p>\n");
        } else {
            sb.append("<p>Results for <b>" + esc(text) + "</b></p>\n<table>\n");
            sb.append("<TR><TH>Symbol</TH><TH>Name</TH><TH>Market</TH><TH>Type</TH></TR>\n");
            sb.append(rows).append("</table>\n");
        }
        return sb.append("</body>\n</html>\n").toString();
    }

    /* ----------------------------------------------------------------------- valuation data */

    /** One line of 20 TAB-separated fields; an empty reply for an unknown symbol. */
    String valuation(String symbol) {
        String[] s = row(STOCKS, symbol);
        if (s == null) {
            return "";
        }
        String[] f = { s[0], s[17], s[18], s[19], s[20], s[21], s[3], s[15], "4.50", "1.50",
                "7.00", s[22], s[23], s[24], s[25], s[26], "3.00", s[27], s[28], s[29] };
        return String.join("\t", f) + "\n";
    }

    /* ------------------------------------------------------------------------------ weather */

    String weather(String place) {
        String city = place.replaceFirst(",.*", "").trim();
        String[] w = row(WEATHER, city);
        StringBuilder sb = new StringBuilder(head("Yahoo! Weather - " + place));
        if (w == null) {
            sb.append("<p>Sorry, no weather locations were found for <b>" + esc(place)
                    + "</b>. Please check the spelling and try again.</p>\n");
            return sb.append("</body>\n</html>\n").toString();
        }
        int temp = Integer.parseInt(w[2]), hi = Integer.parseInt(w[6]), lo = Integer.parseInt(w[7]);
        sb.append("<!-- FORECAST HEADER-->\n<h2>" + esc(w[0] + ", " + w[1]) + "</h2>\n");
        sb.append("<a href=\"http://weather.yahoo.com/\">Yahoo! Weather</a>\n<!-- ENDFORECAST HEADER-->\n");
        sb.append("<!-- CURCON-->\n<table>\n");
        sb.append("<tr><td><b>Currently:</b></td><td>" + esc(w[3]) + "</td><td>" + temp + "&deg;F ("
                + Math.round((temp - 32) / 1.8) + "&deg;C)</td></tr>\n");
        sb.append("<tr><td>Humidity:</td><td>" + w[4] + "%</td></tr>\n");
        sb.append("<tr><td>Wind:</td><td>" + w[5] + " mph</td></tr>\n</table>\n<!-- END CURCON-->\n");
        sb.append("<!-- --------------------- FORECAST ------------------------->\n<table>\n");
        // The forecast is made up rather than a real forecast. Day 0 repeats the current
        // condition, and the next four days take the same fixed conditions and the same high/low
        // shifts for every city. For Boston (high 58, low 44), Today reads High 58 Low 44 and the
        // fourth day, with shift -2, reads High 56 Low 42.
        String[] conditions = { w[3], "Partly Cloudy", "Sunny", "Showers", "Mostly Cloudy" };
        int[] shift = { 0, 2, 3, -2, -4 };
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.US);
        for (int d = 0; d < 5; d++) {
            sb.append("<tr><td>" + (d == 0 ? "Today" : day.format(cal.getTime())) + "</td><td>"
                    + esc(conditions[d]) + "</td><td>High: " + (hi + shift[d]) + "&deg; Low: "
                    + (lo + shift[d]) + "&deg;</td></tr>\n");
            cal.add(Calendar.DATE, 1);
        }
        sb.append("</table>\n<!-- ENDFC-->\n");
        return sb.append("</body>\n</html>\n").toString();
    }

    /* ----------------------------------------------------------------------------- currency */

    String currency(String amount, String from, String to) {
        String[] r1 = row(RATES, from), r2 = row(RATES, to);
        StringBuilder sb = new StringBuilder(head("OzForex Currency Converter"));
        double a;
        try {
            a = Double.parseDouble(amount.replace(",", ""));
        } catch (NumberFormatException e) {
            a = -1;
        }
        if (r1 == null || r2 == null || a < 0) {
            sb.append("<p>Sorry, the conversion could not be performed. Please check the amount"
                    + " and the currencies selected.</p>\n");
        } else {
            // Unlike a live converter, rates come from the fixed RATES table as units per US
            // dollar, so every pair is crossed through the dollar. For example, 100 EUR to GBP
            // gives 100 * 0.5530 / 0.8212 = 67.3405. An amount that does not parse, or is
            // negative, gets the error paragraph instead.
            double result = a * num(r2[1]) / num(r1[1]);
            sb.append("<p><font color=\"#CC3300\">" + fmt("%,.2f", a) + " " + r1[0]
                    + "</font> = <font color=\"#CC3300\">" + fmt("%.4f", result) + "</font> "
                    + r2[0] + "</p>\n");
        }
        return sb.append("</body>\n</html>\n").toString();
    }

    /* --------------------------------------------------------------------- airport distance */

    static String hms(long minutes) {
        return (minutes / 60) + ":" + fmt("%02d", minutes % 60) + ":00";
    }

    String distance(String from, String to) {
        String[] a = row(AIRPORTS, from), b = row(AIRPORTS, to);
        StringBuilder sb = new StringBuilder(head("Time and Distance Calculator"));
        if (a == null || b == null) {
            sb.append("<script>parent.body.error(\"Airport code not found: "
                    + esc(a == null ? from : to) + "\");</script>\n");
            return sb.append("</body>\n</html>\n").toString();
        }
        double la1 = Math.toRadians(num(a[3])), lo1 = Math.toRadians(num(a[4]));
        double la2 = Math.toRadians(num(b[3])), lo2 = Math.toRadians(num(b[4]));
        double km = 6371.0 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2)
                + Math.cos(la1) * Math.cos(la2) * Math.cos(lo2 - lo1)));
        double miles = km / 1.609344, nm = km / 1.852;
        long flight = Math.round(20 + miles * 60 / 500); // climb and descent, then 500 mph
        long taxi = 20;
        double esad = 1.05; // equivalent still air distance with the prevailing wind
        sb.append("<script>parent.body.results(\"" + a[1] + "\",\"" + a[2] + "\",\"" + a[0]
                + "\",\"" + b[1] + "\",\"" + b[2] + "\",\"" + b[0] + "\",\"Jet\",\""
                + hms(flight + taxi) + "\",\"" + hms(flight) + "\",\"" + hms(taxi) + "\",\""
                + fmt("%,d", Math.round(miles)) + "\",\"" + fmt("%,d", Math.round(km)) + "\",\""
                + fmt("%,d", Math.round(nm)) + "\",\"" + fmt("%,d", Math.round(miles * esad))
                + "\",\"" + fmt("%,d", Math.round(km * esad)) + "\",\""
                + fmt("%,d", Math.round(nm * esad)) + "\");</script>\n");
        return sb.append("</body>\n</html>\n").toString();
    }

    /* ------------------------------------------------------------------------ people search */

    static boolean starts(String value, String prefix) {
        return value.toLowerCase().startsWith(prefix.toLowerCase());
    }

    static String countryName(String code) {
        return new Locale("", code).getDisplayCountry(Locale.ENGLISH);
    }

    String people(Map<String, String> q) {
        String first = param(q, "FirstName"), last = param(q, "LastName"), city = param(q, "City");
        String state = param(q, "State"), country = param(q, "Country"), domain = param(q, "Domain");
        int index = param(q, "index").length() > 0 ? Integer.parseInt(param(q, "index")) : 1;
        StringBuilder rows = new StringBuilder();
        int found = 0;
        for (String line : PEOPLE) {
            String[] p = line.split("\\|", -1);
            if ((first + last).length() > 0 && starts(p[0], first) && starts(p[1], last)
                    && starts(p[2], city) && starts(p[3], state)
                    && (country.length() == 0 || p[4].equalsIgnoreCase(country)
                        || starts(countryName(p[4]), country))
                    && p[5].toLowerCase().endsWith(domain.toLowerCase())) {
                found++;
                if (found >= index && found < index + 10) {
                    rows.append("<tr bgcolor=#ffffff>\n<td>" + p[0] + " " + p[1] + "</td>\n<td>"
                            + p[2] + ", " + (p[3].length() > 0 ? p[3] : countryName(p[4]))
                            + "</td>\n<td><a href=\"mailto:" + p[5] + "\">" + p[5] + "</a></td>\n</tr>\n");
                }
            }
        }
        StringBuilder sb = new StringBuilder(head("Yahoo! People Search - Email Search Results"));
        if (rows.length() == 0) {
            sb.append("<p>No more results were found for your search. Please try again.</p>\n");
        } else {
            String session = Integer.toHexString((first + "|" + last).toLowerCase().hashCode());
            sb.append("<p>Email Search Results: " + found + " found</p>\n<table>\n");
            sb.append("<tr><td><b>First Name Last Name</b></td><td><b>Location</b></td><td><b>Email</b></td></tr>\n");
            sb.append("<tr><td colspan=3><a href=\"/py/psSearch.py?index=" + (index + 10) + "&S="
                    + session + "\">Next</a></td></tr>\n");
            sb.append(rows).append("</table>\n");
        }
        return sb.append("</body>\n</html>\n").toString();
    }

    /* ------------------------------------------------------------------------ Usenet search */

    String usenet(Map<String, String> q) {
        String first = param(q, "G"), last = param(q, "S"), org = param(q, "O"), address = param(q, "A");
        int max = param(q, "M").length() > 0 ? Integer.parseInt(param(q, "M")) : 200;
        StringBuilder sb = new StringBuilder(head("Usenet Addresses Database: results"));
        int found = 0;
        for (String line : PEOPLE) {
            String[] p = line.split("\\|", -1);
            if ((first + last + org + address).length() > 0 && found < max && starts(p[0], first)
                    && starts(p[1], last) && p[5].substring(p[5].indexOf('@')).contains(org.toLowerCase())
                    && (address.length() == 0 || p[5].equalsIgnoreCase(address))) {
                if (found++ == 0) {
                    sb.append("<UL>\n");
                }
                sb.append("<LI><A HREF=\"/cgi-bin/udb?A=" + p[5] + "\">" + p[5] + " (" + p[0] + " "
                        + p[1] + ")</A>\n");
            }
        }
        sb.append(found == 0 ? "<P>No matches found.</P>\n" : "</UL>\n<P>" + found + " matches.</P>\n");
        return sb.append("</body>\n</html>\n").toString();
    }

    /* --------------------------------------------------------------- country and map pages */

    Reply country(String cc, boolean study) throws IOException {
        String[] c = row(COUNTRIES, cc);
        if (c == null) {
            return notFound(study ? "/frd/cs/" + cc + "toc.html" : "/cia/publications/factbook/geos/" + cc + ".html");
        }
        StringBuilder sb = new StringBuilder(head(study ? c[1] + ": A Country Study"
                : "CIA - The World Factbook -- " + c[1]));
        if (study) {
            sb.append("<h1>" + c[1] + ": A Country Study</h1>\n<h2>Table of Contents</h2>\n<ul>\n");
            sb.append("<li>Country Profile</li>\n<li>Introduction</li>\n<li>Historical Setting</li>\n");
            sb.append("<li>The Society and Its Environment</li>\n<li>The Economy</li>\n");
            sb.append("<li>Government and Politics</li>\n<li>National Security</li>\n</ul>\n");
            sb.append("<h2>Country Profile</h2>\n");
        } else {
            sb.append("<h1>" + c[1] + "</h1>\n");
        }
        sb.append("<table border=1>\n<tr><td>Capital</td><td>" + c[2] + "</td></tr>\n");
        sb.append("<tr><td>Location</td><td>" + c[3] + "</td></tr>\n");
        sb.append("<tr><td>Population</td><td>" + c[4] + "</td></tr>\n");
        sb.append("<tr><td>Area</td><td>" + c[5] + " sq km</td></tr>\n");
        sb.append("<tr><td>Languages</td><td>" + c[6] + "</td></tr>\n");
        sb.append("<tr><td>Currency</td><td>" + c[7] + "</td></tr>\n</table>\n");
        return page(sb.append("</body>\n</html>\n").toString());
    }

    Reply map(String name) throws IOException {
        StringBuilder sb;
        if (name.equals("world.html")) {
            sb = new StringBuilder(head("World Maps - Perry-Castaneda Map Collection"));
            sb.append("<h1>Maps of the World</h1>\n<ul>\n");
            Map<String, String> regions = new TreeMap<>();
            for (String line : COUNTRIES) {
                String region = line.split("\\|")[3];
                regions.put(region, region.toLowerCase().replace(' ', '_') + ".html");
            }
            for (Map.Entry<String, String> e : regions.entrySet()) {
                sb.append("<li><a href=\"" + e.getValue() + "\">" + e.getKey() + "</a></li>\n");
            }
            sb.append("</ul>\n");
        } else {
            sb = null;
            for (String line : COUNTRIES) {
                String[] c = line.split("\\|");
                if (name.equals(c[3].toLowerCase().replace(' ', '_') + ".html")) {
                    if (sb == null) {
                        sb = new StringBuilder(head("Maps of " + c[3]));
                        sb.append("<h1>Maps of " + c[3] + "</h1>\n<ul>\n");
                    }
                    sb.append("<li><a href=\"http://www.cia.gov/cia/publications/factbook/geos/" + c[0]
                            + ".html\">" + c[1] + "</a> (capital " + c[2] + ")</li>\n");
                }
            }
            if (sb == null) {
                return notFound("/maps/" + name);
            }
            sb.append("</ul>\n<p><a href=\"world.html\">World</a></p>\n");
        }
        return page(sb.append("</body>\n</html>\n").toString());
    }

    /* ---------------------------------------------------------------- magnetic declination */

    /**
     * Declination from a centred dipole whose north pole is at 79.8 N 71.8 W; the form sends
     * the longitude positive to the west.
     */
    String declination(Map<String, String> q) {
        double lat = Math.toRadians(num(param(q, "latitude")) + num(param(q, "lat_min")) / 60);
        double lon = Math.toRadians(-(num(param(q, "longitude")) + num(param(q, "long_min")) / 60));
        // The result does not depend on the date. The year parameter is only echoed back, whereas
        // a real declination service gives values that change from year to year as the field
        // drifts. The latitude and longitude minutes must be present and numeric, since num throws
        // on an empty string and handle then answers 500.
        double plat = Math.toRadians(79.8), plon = Math.toRadians(-71.8);
        double d = Math.toDegrees(Math.atan2(Math.sin(plon - lon) * Math.cos(plat),
                Math.cos(lat) * Math.sin(plat) - Math.sin(lat) * Math.cos(plat) * Math.cos(plon - lon)));
        long minutes = Math.round(Math.abs(d) * 60);
        return head("MIRP - Magnetic Information and Reference Program")
                + "<H3><CENTER>Declination: " + (minutes / 60) + " " + (minutes % 60) + "' "
                + (d < 0 ? "W" : "E") + "</CENTER></H3>\n<P>Year " + esc(param(q, "year"))
                + "</P>\n</body>\n</html>\n";
    }

    /* --------------------------------------------------------------------------- translation */

    /**
     * Word by word through the word list, keeping everything else; words not in the list are
     * kept as they are. A language without a column is answered with 400.
     */
    Reply translate(String from, String to, String text) throws IOException {
        int src = -1, dst = -1;
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equalsIgnoreCase(from)) src = i;
            if (LANGUAGES[i].equalsIgnoreCase(to)) dst = i;
        }
        if (src < 0 || dst < 0) {
            return new Reply(400, "text/plain; charset=UTF-8",
                    ("Language pair not supported: " + from + " to " + to + "\n").getBytes("UTF-8"));
        }
        Map<String, String> dict = new HashMap<>();
        for (String line : WORDS) {
            String[] w = line.split("\\|");
            dict.putIfAbsent(w[src].toLowerCase(), w[dst]);
        }
        StringBuilder sb = new StringBuilder();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\p{L}+").matcher(text);
        int last = 0;
        while (m.find()) {
            String word = m.group(), t = dict.get(word.toLowerCase());
            if (t == null) {
                t = word;
            } else if (Character.isUpperCase(word.charAt(0))) {
                t = Character.toUpperCase(t.charAt(0)) + t.substring(1);
            }
            sb.append(text, last, m.start()).append(t);
            last = m.end();
        }
        sb.append(text.substring(last));
        return new Reply(200, "text/plain; charset=UTF-8", sb.toString().getBytes("UTF-8"));
    }

    /* -------------------------------------------------------------------------- update server */

    Reply update(String name) throws IOException {
        if (name.equals("PlexGlobePatchFiles.list")) {
            return page("# Glopex 5 patch files, one per line: name, then what it changes\n"
                    + "glopex.jar.patch." + PATCH + "\tadds glopex-patch." + PATCH + ".txt\n");
        }
        // The patch is not a stored file. Each request rebuilds a newer jar, with every entry of
        // the built jar plus one text entry, diffs it with JarDiff and deletes the temporary jar
        // afterwards. So the same single patch, numbered by PATCH, is always offered. If the built
        // jar is missing, the patch gives 404, while the list page is still served.
        File jar = new File(System.getProperty("stubs.glopex.jar", "target/glopex.jar"));
        if (!name.equals("glopex.jar.patch." + PATCH) || !jar.isFile()) {
            return notFound("/software/dist/V5/" + name);
        }
        // the newer jar: the same entries plus one
        File newer = File.createTempFile("glopex-patched", ".jar");
        try {
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar));
                 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(newer))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                    out.putNextEntry(new ZipEntry(e.getName()));
                    in.transferTo(out);
                    out.closeEntry();
                }
                out.putNextEntry(new ZipEntry("glopex-patch." + PATCH + ".txt"));
                out.write(("Glopex 5 patch " + PATCH + "\n").getBytes("UTF-8"));
                out.closeEntry();
            }
            ByteArrayOutputStream patch = new ByteArrayOutputStream();
            jnlp.sample.jardiff.JarDiff.createPatch(jar.getPath(), newer.getPath(), patch, true);
            return new Reply(200, "application/octet-stream", patch.toByteArray());
        } finally {
            newer.delete();
        }
    }
}
