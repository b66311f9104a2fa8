/*
 * Client for a Korean address search server that speaks JSON over a plain TCP socket. Chained
 * setters fill the request fields, toString serializes them into one JSON request, and send opens
 * a connection, writes that text, reads until the server closes the stream and returns the raw
 * body. Failures other than a missing ip or port do not throw: they come back as a string shaped
 * by the response format, either a JSON error object for the JSON-style formats, a prefixed line
 * for text, or an empty string otherwise.
 */
package app.search;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import json.JsonObject;

/**
 * 주소기반 한글 주소 검색을 위한 클라이언트
 */
public class AddressSearchClient {
    /**
     * Read once per instance by the detail field initializer, so changing it later affects only
     * clients created afterwards.
     */
    public static int defaultDetail  = 0;

    /**
     * Each template takes the error message through its %s slot; formatError fills it only for the
     * JSON-style formats.
     */
    private static String errorFormatEmptyQuery      = "{\"errorcode\":100,\"errormessage\":\"%s\"}";
    private static String errorFormatConnectRefused  = "{\"errorcode\":200,\"errormessage\":\"%s\"}";
    private static String errorFormatSocketError     = "{\"errorcode\":201,\"errormessage\":\"%s\"}";
    private static String errorFormatIoError         = "{\"errorcode\":202,\"errormessage\":\"%s\"}";
    private static String errorFormatReadTimeout     = "{\"errorcode\":203,\"errormessage\":\"%s\"}";
    private static String errorFormatConnectFailed   = "{\"errorcode\":210,\"errormessage\":\"%s\"}";

    /**
     * Both timeouts are in milliseconds; connectTimeout bounds socket.connect, and readTimeout
     * becomes SO_TIMEOUT, which bounds each read call rather than the whole response.
     */
    private int connectTimeout = 500;
    private int readTimeout = 1000;

    /**
     * getValue gives the name sent under the request's service key.
     */
    public enum ServiceType {
        SUGGEST("suggest"),
        SEARCH("search"),
        ENGLISH("english"),
        REFINE("refine"),
        JCODE("jcode"),
        PING("ping"),
        INFO("info"),
        COUNT("count"),
        SERVICECOUNT("servicecount"),
        LOG("log"),
        SHUTDOWN("shutdown");

        private String value;
        public String getValue() {
            return this.value;
        }

        private ServiceType(String value) {
            this.value = value;
        }
    };

    /**
     * getValue gives the text sent under the format key, which also decides how formatError
     * renders failures.
     */
    public enum ResponseFormat {
        TEXT("text"),
        LIST("list"),
        LIST2("list2"),
        JSON("json"),
        JSON7("json7"),
        JSON8("json8"),
        JSONLIST("jsonlist"),
        JSONARRAY("jsonarray"),
        JQUERY("jquery");

        private String value;
        public String getValue() {
            return this.value;
        }

        private ResponseFormat(String value) {
            this.value = value;
        }
    };

    /**
     * getValue yields a charset name passed to the socket's reader and writer.
     */
    public enum Encoding {
        UTF8("UTF-8"),
        MS949("MS949");

        private String value;
        public String getValue() {
            return this.value;
        }

        private Encoding(String value) {
            this.value = value;
        }
    };

    /**
     * The constructor overwrites these address defaults.
     */
    private String serverIp = "127.0.0.1";
    private int serverPort = 9190;
    private int begin = 0;
    private int count = 20;
    /**
     * -1 is both the default and the lowest value setPrecision accepts.
     */
    private int precision = -1;

    private String coordinate = null;

    private ServiceType serviceType = ServiceType.SUGGEST;
    /**
     * service and format hold the strings actually sent; the enum fields beside them change only
     * through the enum setters.
     */
    private String service = serviceType.getValue();

    private ResponseFormat responseFormat = ResponseFormat.JSON;
    private String format = responseFormat.getValue();

    private int detail = defaultDetail;

    private String encoding = Encoding.UTF8.getValue();
    private String sido = null;
    private String gubun = null;

    // shutdown 관련
    private String signature = null;

    private String client = null;
    private String callback = null;
    private boolean convert = true;
    private boolean disorder = false;

    private String query = null;
    private long sequence = -1;

    private Boolean pretty = null;

    public AddressSearchClient(String serverIp, int serverPort) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
    }
    /**
     * Replaces every char at or below space, plus quote and backslash, with a space, drops leading
     * spaces, collapses runs into one and trims the end, writing in place because the write index
     * never passes the read index. For example "  a\t\"b  " becomes "a b". Null, empty or
     * all-blank input yields null, which then makes toString refuse query-bound services.
     */
    private static String sanitize(String input) {
        if (input == null || input.length() == 0) return null;

        char[] array = input.toCharArray();
        int i = 0;
        for (char ch : array) {
            if ((int)ch <= 32 || ch == '"' || ch =='\\') ch = 32;
            if (ch == 32) {
                if (i <= 0) continue;
                if (array[i - 1] == ch) continue;
                array[i++] = ch;
            }
            else array[i++] = ch;
        }
        if (i == 0) return null;
        while (i > 0 && array[i - 1] == 32) {
            --i;
        }
        if (i < 0) return null;

        return new String(array, 0, i);
    }

    /**
     * The format parameter is the error template, while this.format is the response format that
     * picks the shape; json7, json8, list and list2 get an empty string.
     */
    private String formatError(String format, String errorMessage) {
        if (ResponseFormat.JSON.getValue().equals(this.format)
            || ResponseFormat.JQUERY.getValue().equals(this.format)
            || ResponseFormat.JSONLIST.getValue().equals(this.format)
            || ResponseFormat.JSONARRAY.getValue().equals(this.format)) {
            return String.format(format, errorMessage);
        }

        if (ResponseFormat.TEXT.getValue().equals(this.format)) {
            return "[ERRR] " + errorMessage;
        }

        return "";
    }

    public String send() {
        int size = 8 * 1024;
        char[] buf = new char[size];
        StringBuilder body = new StringBuilder(size);

        if (this.serverIp == null) {
            throw new IllegalArgumentException("ip is not set");
        }

        if (this.serverPort == 0) {
            throw new IllegalArgumentException("port is not set");
        }

        // toString returns null when a query-bound service lacks a query or serializing fails,
        // including shutdown without a signature, so all such cases report empty query.
        String query = this.toString();
        if (query == null) {
            return formatError(errorFormatEmptyQuery, "empty query");
        }

        Socket socket = null;
        try {
            socket = new Socket();
            try {
                // Connect failures map to distinct codes: refused is 200, timeout 201, anything
                // else 202; each returns early and finally still closes the socket.
                socket.connect(new InetSocketAddress(this.serverIp, this.serverPort), connectTimeout);
            }
            catch (ConnectException e) {
                return formatError(errorFormatConnectRefused, e.getMessage());
            }
            catch (SocketTimeoutException e) {
                return formatError(errorFormatSocketError, e.getMessage());
            }
            catch (Exception e) {
                return formatError(errorFormatIoError, e.getMessage());
            }

            try {
                socket.setTcpNoDelay(true);
                // A linger of 1 second makes close wait briefly for unsent data.
                socket.setSoLinger(true, 1);
                socket.setSoTimeout(this.readTimeout);

                InputStreamReader in = new InputStreamReader(socket.getInputStream(), this.encoding);
                OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream(), this.encoding);

                out.write(query);
                out.flush();

                // The response has no length prefix: reading stops only at end of stream, so the
                // server must close its side, and a pause longer than readTimeout ends in error
                // 203 with the partial body dropped.
                while (true) {
                    int ret = in.read(buf, 0, size);

                    if (ret == -1) {
                        break;
                    }

                    body.append(buf, 0, ret);
                }
            }
            catch (SocketTimeoutException e) {
                return formatError(errorFormatReadTimeout, e.getMessage());
            }
            catch (Exception e) {
                // Any other failure after connecting, including an unsupported encoding name,
                // returns code 210.
                return formatError(errorFormatConnectFailed, e.getMessage());
            }
        } finally {
            if (socket != null) {
                try {
                    // Close errors are ignored so they never replace the result already chosen.
                    socket.close();
                } catch (IOException e) {
                }
            }
        }


        return body.toString();
    }

    /**
     * Sets the sanitized query and sends with all other settings as they stand, so values from
     * earlier calls carry over.
     */
    public String search(String query) {
        setQuery(query);

        return this.send();
    }

    public AddressSearchClient setClient(String client) {
        this.client = client;

        return this;
    }

    public AddressSearchClient setCoordinate(String coordinate) {
        this.coordinate = coordinate;

        return this;
    }

    public AddressSearchClient setCount(int count) {
        this.count = count;

        return this;
    }

    public AddressSearchClient setDetail(int detail) {
        this.detail = detail;

        return this;
    }

    public AddressSearchClient setFormat(ResponseFormat responseFormat) {
        this.responseFormat = responseFormat;
        this.format = responseFormat.getValue();

        return this;
    }

    public AddressSearchClient setPrecision(int precision) {
        // Values outside -1 to 20 are ignored silently, keeping the previous precision.
        if (precision >= -1 && precision <= 20) {
            this.precision = precision;
        }

        return this;
    }

    public AddressSearchClient setQuery(String query) {
        this.query = sanitize(query);

        return this;
    }

    public AddressSearchClient setReadTimeout(int timeout) {
        this.readTimeout = timeout;

        return this;
    }

    public AddressSearchClient setSequence(long sequence) {
        this.sequence = sequence;

        return this;
    }

    public AddressSearchClient setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
        this.service = serviceType.getValue();

        return this;
    }

    /**
     * Sets the raw name without touching serviceType, allowing names outside the enum.
     */
    public AddressSearchClient setService(String service) {
        this.service = service;

        return this;
    }

    @Override
    public String toString() {
        // suggest, search and jcode need a query; other services send an empty query string
        // instead.
        if ((ServiceType.SUGGEST.getValue().equals(this.service)
                || ServiceType.SEARCH.getValue().equals(this.service)
                || ServiceType.JCODE.getValue().equals(this.service))
                && this.query == null) {
            return null;
        }

        JsonObject json = new JsonObject();
        try {
            // service, query, count, precision, format and detail are always sent; the rest appear
            // only when they differ from their defaults, for example start only when begin is
            // above 0 and convert only when it is false.
            json.put("service", this.service);
            json.put("query", (this.query == null) ? "" : this.query);
            json.put("count", this.count);
            json.put("precision", this.precision);

            if (this.begin > 0) {
                json.put("start", this.begin);
            }
            if (this.sido != null) {
                json.put("sido", this.sido);
            }
            if (this.gubun != null) {
                json.put("gubun", this.gubun);
            }
            if (this.client != null) {
                json.put("client", this.client);
            }
            if (this.callback != null) {
                json.put("callback", this.callback);
            }
            if (!this.convert) {
                json.put("convert", this.convert);
            }
            if (this.disorder) {
                json.put("disorder", this.disorder);
            }
            if (this.coordinate != null) {
                json.put("coordinate", this.coordinate);
            }

            json.put("format", this.format);

            if (this.pretty != null) {
                json.put("pretty", this.pretty);
            }
            json.put("detail", this.detail);

            // -1 means unset; 0 and above are sent.
            if (this.sequence > -1) {
                json.put("sequence", this.sequence);
            }

            if (ServiceType.SHUTDOWN.getValue().equals(this.service)) {
                if (this.signature == null) {
                    // Caught just below, so a missing signature surfaces as a null request rather
                    // than an exception.
                    throw new IllegalArgumentException("signature is null");
                }
                json.put("signature", this.signature);
            }
        }
        catch (Exception e) {
            return null;
        }

        return json.toString();
    }
}
