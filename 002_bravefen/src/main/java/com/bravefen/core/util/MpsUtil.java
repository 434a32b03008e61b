package com.bravefen.core.util;

import com.bravefen.core.exceptions.TagNotFoundException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Small helpers shared by the services.
 */
public final class MpsUtil {

    private MpsUtil() {
    }

    /** Wraps a command-line argument in double quotes. */
    public static String escapeQuotes(String argument) {
        return "\"" + argument + "\"";
    }

    /** The JAXB object of the class that the XML gives. */
    public static Object deSerializeXml(String xml, Class<?> type) throws JAXBException {
        return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(xml));
    }

    /** The XML of a JAXB object of the class. */
    public static String toXml(Class<?> type, Object object) throws JAXBException, IOException {
        try (StringWriter xml = new StringWriter()) {
            JAXBContext.newInstance(type).createMarshaller().marshal(object, xml);
            return xml.toString();
        }
    }

    /** The text of the first element with the local name, in any namespace. */
    public static String getTagValueFromXml(String xml, String tag)
            throws ParserConfigurationException, SAXException, IOException, TagNotFoundException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        NodeList elements = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getElementsByTagNameNS("*", tag);
        if (elements.getLength() == 0) {
            throw new TagNotFoundException("No element " + tag + " in the XML.");
        }
        return elements.item(0).getTextContent();
    }

    /** The path with Windows separators, for example "a/b.txt" gives "a\\b.txt". */
    public static String replaceForwardWithBackwardSlash(String path) {
        return path.replace('/', '\\');
    }

    /**
     * REST calls with the given headers and query parameters. An HTTP error reply is thrown as
     * HttpClientErrorException or HttpServerErrorException, whose message is the status line, for example
     * "400 Bad Request" (the body stays in getResponseBodyAsString).
     */
    public static final class Rest {

        private static final RestTemplate REST_TEMPLATE = new RestTemplate();

        static {
            REST_TEMPLATE.setErrorHandler(new DefaultResponseErrorHandler() {
                @Override
                protected void handleError(ClientHttpResponse response, HttpStatus statusCode) throws IOException {
                    if (statusCode.is4xxClientError()) {
                        throw HttpClientErrorException.create(statusCode, response.getStatusText(),
                                response.getHeaders(), getResponseBody(response), getCharset(response));
                    }
                    if (statusCode.is5xxServerError()) {
                        throw HttpServerErrorException.create(statusCode, response.getStatusText(),
                                response.getHeaders(), getResponseBody(response), getCharset(response));
                    }
                    super.handleError(response, statusCode);
                }
            });
        }

        private Rest() {
        }

        public static String get(String url, Map<String, String> headers, Map<String, String> params) {
            return getEntity(url, headers, params, MediaType.APPLICATION_JSON, String.class);
        }

        public static <T> T getEntity(String url, Map<String, String> headers, Map<String, String> params,
                MediaType mediaType, Class<T> type) {
            return REST_TEMPLATE.exchange(withQuery(url, params), HttpMethod.GET,
                    new HttpEntity<>(toHeaders(headers, mediaType)), type).getBody();
        }

        public static String post(String url, Map<String, String> headers, Object body) {
            return postEntityObjectWithMediaType(url, headers, body, MediaType.APPLICATION_JSON, String.class);
        }

        /** Posts the body as JSON and reads the reply as the type. */
        public static <T> T postForEntityObject(String url, Map<String, String> headers, Object body, Class<T> type) {
            return postEntityObjectWithMediaType(url, headers, body, MediaType.APPLICATION_JSON, type);
        }

        /** Posts with the query parameters and no body, in the media type; a JSON reply is read as maps and lists. */
        public static Object postEntity(String url, Map<String, String> headers, Map<String, Object> params,
                MediaType mediaType) {
            return REST_TEMPLATE.exchange(withQuery(url, params), HttpMethod.POST,
                    new HttpEntity<>(toHeaders(headers, mediaType)), Object.class).getBody();
        }

        /** Posts the body in the media type and reads the reply as the type. */
        public static <T> T postEntityObjectWithMediaType(String url, Map<String, String> headers, Object body,
                MediaType mediaType, Class<T> type) {
            return REST_TEMPLATE.exchange(url, HttpMethod.POST, new HttpEntity<>(body, toHeaders(headers, mediaType)),
                    type).getBody();
        }

        private static String withQuery(String url, Map<String, ?> params) {
            LinkedMultiValueMap<String, String> query = new LinkedMultiValueMap<>();
            params.forEach((name, value) -> query.add(name, String.valueOf(value)));
            return UriComponentsBuilder.fromHttpUrl(url).queryParams(query).build().toUriString();
        }

        private static HttpHeaders toHeaders(Map<String, String> headers, MediaType mediaType) {
            HttpHeaders httpHeaders = new HttpHeaders();
            headers.forEach(httpHeaders::set);
            httpHeaders.setContentType(mediaType);
            return httpHeaders;
        }
    }
}
