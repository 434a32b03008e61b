/*
 * Pulls result records from each configured network device over HTTP and stores each new one as a
 * JSON file and a database row. validateLenshookeDeviceConfig checks the shared file path and
 * device list first. downloadDeviceDetail then, for one device, checks its credentials, posts them
 * to the device's /api/login for an access token, posts that token to /api/list for result
 * records, and writes a file and then a row for each record the repository does not already hold.
 * The HTTP helpers build a new RestTemplate per call and keep no state between calls. Validation
 * failures throw, while failures of the Cril.d call, the address lookup, the token parse and the
 * file write are logged and skipped.
 */
package com.bravefen.client.ims.lenshookeDevice.service.serviceImpl;

import com.amazonaws.util.CollectionUtils;
import com.amazonaws.util.StringUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bravefen.bo.ims.config.ImsLenshookeDeviceConfiguration;
import com.bravefen.bo.ims.config.LenshookeDeviceDetail;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.lenshookeDevice.bo.LenshookeDeviceResultResponse;
import com.bravefen.client.ims.lenshookeDevice.bo.LenshookeDeviceTokenResponse;
import com.bravefen.client.ims.lenshookeDevice.repo.LenshookeDeviceRepo;
import com.bravefen.client.ims.lenshookeDevice.service.LenshookeDeviceService;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.exceptions.LenshookeDeviceException;
import com.bravefen.core.maintenance.MachineHealth;
import com.bravefen.core.util.Cril;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class LenshookeDeviceServiceImpl implements LenshookeDeviceService {

    private static final Logger log = LoggerFactory.getLogger(LenshookeDeviceServiceImpl.class);

    private static final String USERNAME = "user";

    private static final String PASSWORD = "password";

    private static final String CONTENTLENGTH = "Content-Length";

    private static final String HOST = "Host";

    /**
     * Sent as the Content-Length header value on both device requests.
     */
    private static final String ZERO = "0";

    private static final String AUTHORIZATION = "Authorization";

    private static final String JSON = ".json";

    /**
     * A single backslash used to join the configured directory and the file name, e.g. "C:\out"
     * and "R1_17_A.json" give "C:\out\R1_17_A.json".
     */
    private static final String DELIMITER = "\\";

    /**
     * Supplies this machine's address, which both requests send as the Host header.
     */
    @Autowired
    private MachineHealth machineHealth;

    @Autowired
    private LenshookeDeviceRepo lenshookeDeviceRepo;

    @Override
    public void validateLenshookeDeviceConfig(ImsLenshookeDeviceConfiguration lenshookeDeviceConfiguration) {
        // A null or empty path is rejected before any device is contacted, since every file is
        // written beneath it.
        if (StringUtils.isNullOrEmpty(lenshookeDeviceConfiguration.getFilePath())) {
            throw new LenshookeDeviceException("Unable to process the request for Lenshooke Device");
        }
        // ObjectUtils.isEmpty treats both a null and an empty device list as missing.
        if (ObjectUtils.isEmpty(lenshookeDeviceConfiguration.getDeviceDetails())) {
            throw new LenshookeDeviceException("Unable to process the request for Lenshoooke due to Device Details is missing.");
        }
    }

    @Override
    public void downloadDeviceDetail(String filePath, LenshookeDeviceDetail deviceDetail) {

        log.info(LF.format("Process started for downloading JSON file to the FilePath",
            TenantContext.getTenantId(), ImsServices.LENSHOOKE_DEVICE.toString()));

        String url = "http://" + deviceDetail.getDeviceIp() + "/api/login";

        log.info(LF.format("Token Creation url for lenshooke device is : " + url + " with device name : " + deviceDetail.getDeviceName(), TenantContext.getTenantId(),
            ImsServices.LENSHOOKE_DEVICE.toString()));

        // Throws LenshookeDeviceException when the IP, password or username is missing, so the
        // exception leaves this method and the caller's loop over devices.
        boolean isDetailPresent = validateDeviceDataBeforeTokenGeneration(deviceDetail);

        if (isDetailPresent) {

            //To generate token for a device using the URL.
            LenshookeDeviceTokenResponse deviceTokenResponse = generateTokenForDevice(url, deviceDetail);

            // generateTokenForDevice returns null when the login response body is empty, and an
            // object without an access token when the body could not be parsed; both cases end in
            // the error branch below.
            if (deviceTokenResponse != null && !StringUtils.isNullOrEmpty(deviceTokenResponse.getAccess_token())) {

                //To get the data from device.
                List<LenshookeDeviceResultResponse> resultResponses =
                    getDeviceResults(deviceTokenResponse.getAccess_token(), deviceDetail);

                //Object mapper to write each result into a JSON file.
                ObjectMapper objectMapper = new ObjectMapper();

                // A null or empty result list means nothing is written or inserted for this
                // device.
                if (!CollectionUtils.isNullOrEmpty(resultResponses)) {

                    for (LenshookeDeviceResultResponse deviceData : resultResponses) {

                        log.info(LF.format("Validating if the record is present in IMS DB with record code : " +
                                deviceData.getRecord_code() + " and with device name : " + deviceDetail.getDeviceName(), TenantContext.getTenantId(),
                            ImsServices.LENSHOOKE_DEVICE.toString()));

                        // Records the repository already holds are skipped, so running again for
                        // the same device does not duplicate files or rows.
                        boolean isValuePresent =
                            lenshookeDeviceRepo.isRecordPresentBeforeProcessing(deviceData, 1);

                        if (!isValuePresent) {

                            // The name joins record code, timestamp and label, e.g. code "R1",
                            // timestamp "17" and label "A" give "R1_17_A.json"; an existing file
                            // with that name is overwritten.
                            String fileName =
                                deviceData.getRecord_code() + "_" + deviceData.getTimestamp() + "_" + deviceData.getLabel() + JSON;

                            // A separator in any of the three parts, e.g. label "a/b", would move
                            // the file outside filePath, so such records are logged and skipped,
                            // with no file and no row.
                            if (containsPathSeparator(fileName)) {
                                log.error(LF.format("Unable to create JSON file for record code : " + deviceData.getRecord_code()
                                        + " as the file name contains a path separator",
                                    TenantContext.getTenantId(), ImsServices.LENSHOOKE_DEVICE.toString()));
                                continue;
                            }

                            File outputFilePath = new File(filePath + DELIMITER + fileName);

                            log.info("Started creating JSON file with file name : {} into file path : {}", fileName, filePath);

                            try {
                                // Jackson serialises the whole response object, so the file holds
                                // the same fields that are inserted into the database below.
                                objectMapper.writeValue(outputFilePath, deviceData);
                                log.info(LF.format("Successfully Created JSON file into File path",
                                    TenantContext.getTenantId(),
                                    ImsServices.LENSHOOKE_DEVICE.toString()));
                                // The insert runs only after the file write succeeds, so a failed
                                // write leaves no row for this record; a later run then meets the
                                // presence check again for it.
                                boolean isDeviceRecordInserted =
                                    lenshookeDeviceRepo.insertLenshookeDeviceResponseEntryIntoImsDb(deviceData);
                                if (isDeviceRecordInserted) {
                                    log.info(LF.format("Successfully Inserted the device data to the IMS DB with label name : " + deviceData.getLabel(),
                                        TenantContext.getTenantId(),
                                        ImsServices.LENSHOOKE_DEVICE.toString()));
                                }
                            } catch (IOException e) {
                                // An IOException here only stops this record; the loop goes on
                                // with the next one.
                                log.error(LF.format("Unable to convert the result into JSON due to :", TenantContext.getTenantId(),
                                    ImsServices.LENSHOOKE_DEVICE.toString()));
                                log.error(e.getMessage());
                            }
                        } else {
                            log.info(LF.format("Data already present for record code: " + deviceData.getRecord_code() + " and label: " +
                                deviceData.getLabel(), TenantContext.getTenantId(),
                                ImsServices.LENSHOOKE_DEVICE.toString()));
                        }
                    }
                }
            } else {
                log.error(LF.format("Unable to process the request for Lenshooke Device with Device name: " + deviceDetail.getDeviceName()
                        + " due to absence of access token",
                    TenantContext.getTenantId(), ImsServices.LENSHOOKE_DEVICE.toString()));

            }
        } else {
            log.error("Unable to process the request for Lenshooke Device with Device name : " + deviceDetail.getDeviceName()
                + "due to absence of device details", TenantContext.getTenantId(), ImsServices.LENSHOOKE_DEVICE.toString());
        }
    }

    /**
     * Checks both '/' and '\' explicitly as well as the platform separator, so names are rejected
     * the same way on any operating system.
     */
    private static boolean containsPathSeparator(String fileName) {
        return fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0
            || fileName.indexOf(File.separatorChar) >= 0;
    }

    private boolean validateDeviceDataBeforeTokenGeneration(LenshookeDeviceDetail deviceDetail) {
        if (StringUtils.isNullOrEmpty(deviceDetail.getDeviceIp())) {
            throw new LenshookeDeviceException("Unable to process the request due to Device IP empty or not present");
        }
        if (StringUtils.isNullOrEmpty(deviceDetail.getDevicePassword())) {
            throw new LenshookeDeviceException("Unable to process the request due to Device Password empty or not present");
        }
        if (StringUtils.isNullOrEmpty(deviceDetail.getDeviceUserName())) {
            throw new LenshookeDeviceException("Unable to process the request due to Device Username empty or not present");
        }
        // Reached only when all three fields are non-empty; any missing field has already thrown.
        return true;
    }

    /**
     * Posts the access token to the device's /api/list endpoint and returns the records found
     * under the response's "list" key.
     */
    private List<LenshookeDeviceResultResponse> getDeviceResults(String accessToken, LenshookeDeviceDetail deviceDetail) {
        String url = "http://" + deviceDetail.getDeviceIp() + "/api/list";
        Map<String, String> requestHeaders = new HashMap<>();
        Map<String, Object> requestParams = new HashMap<>();

        try{
            // If this machine's address cannot be found, the Host header is left out and the
            // request is still sent.
            InetAddress localhost = machineHealth.fetchIP();
            requestHeaders.put(HOST, localhost.getHostAddress());
        } catch(UnknownHostException | SocketException e) {
            log.error("Unable to fetch the current device IP address due to : {}", e.getMessage());
        }

        requestHeaders.put(CONTENTLENGTH, ZERO);
        // The token is sent exactly as received, with no scheme prefix.
        requestHeaders.put(AUTHORIZATION, accessToken);

        // The parameter map is empty here, so the request body is an empty JSON object.
        List<LenshookeDeviceResultResponse> deviceResponses =
            postEntity(url, requestHeaders, requestParams, MediaType.APPLICATION_JSON);

        // The list comes from a response read as Object, so Jackson fills it with generic maps
        // rather than LenshookeDeviceResultResponse instances; it is passed through
        // addAllWithCasting with the target class before being returned.
        List<LenshookeDeviceResultResponse> resultDeviceResponses =
            (List) MpsUtil.addAllWithCasting(deviceResponses, new ArrayList<LenshookeDeviceResultResponse>(), LenshookeDeviceResultResponse.class);

        return resultDeviceResponses;
    }

    /**
     * Sends the device's username and the result of Cril.d on its stored password as query
     * parameters to the login URL, and parses the String body into a token response.
     */
    private LenshookeDeviceTokenResponse generateTokenForDevice(String url, LenshookeDeviceDetail deviceDetail) {
        Map<String, String> requestHeaders = new LinkedHashMap<>();
        Map<String, String> requestParams = new LinkedHashMap<>();
        ObjectMapper objectMapper = new ObjectMapper();

        //Setting device user name to the params.
        requestParams.put(USERNAME, deviceDetail.getDeviceUserName());

        //Decrypting the password of the device and setting it as the request param.
        try {
            // If Cril.d throws one of the listed exceptions, the password parameter is left out
            // and the login request is still sent, so the device sees only the username.
            requestParams.put(PASSWORD, Cril.d(deviceDetail.getDevicePassword()));
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException |
                 IllegalBlockSizeException | BadPaddingException e) {
            log.error("Unable to decrypt due to : {}", e.getMessage());
        }

        // As in getDeviceResults, a failed address lookup just leaves the Host header out.
        try {
            InetAddress localhost = machineHealth.fetchIP();
            requestHeaders.put(HOST, localhost.getHostAddress());
        } catch(UnknownHostException | SocketException e) {
            log.error("Unable to fetch the current device IP address due to : {}", e.getMessage());
        }

        requestHeaders.put(CONTENTLENGTH, ZERO);

        //Getting response to generate token.
        Object object = postParams(url, requestParams, requestHeaders, null);

        // Stays the freshly built instance when the body is not a String or cannot be parsed, so
        // the caller finds no access token in it.
        LenshookeDeviceTokenResponse tokenResponse = new LenshookeDeviceTokenResponse();

        // ObjectUtils.isEmpty also treats an empty String as empty, so an empty login body returns
        // null.
        if (!ObjectUtils.isEmpty(object)) {
            // postParams always returns the body as a String, so this check holds whenever a body
            // is present.
            if (object instanceof String) {
                String responseString = (String) object;
                try {
                    //Processing the string into Object.
                    tokenResponse = objectMapper.readValue(responseString, LenshookeDeviceTokenResponse.class);
                } catch (IOException e) {
                    log.error(LF.format("Unable to fetch the lenshooke token due to : {}", e.getMessage()));
                }
            }
            return tokenResponse;
        } else {
            log.error("Unable to fetch the token from the lenshooke");
            return null;
        }
    }

    /**
     * Posts the parameter map as a JSON body with the given headers and returns the value under
     * the "list" key of the JSON object in the response.
     */
    private static List<LenshookeDeviceResultResponse> postEntity(final String url, final Map<String, String> requestHeaders,
                                                                 final Map<String, Object> params, final MediaType mediaType) {
        final String LIST = "list";

        RestTemplate restTemplate = new RestTemplate();
        // Add a Jackson message converter accepting all media types
        final MappingJackson2HttpMessageConverter mappingJackson2HttpMessageConverter = new MappingJackson2HttpMessageConverter();
        // Accepting every media type lets the JSON body be read even when the device labels it
        // with another content type.
        mappingJackson2HttpMessageConverter.setSupportedMediaTypes(Arrays.asList(MediaType.ALL));
        restTemplate.getMessageConverters().add(mappingJackson2HttpMessageConverter);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(mediaType);

        // Setting Request headers
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            headers.add(entry.getKey(), entry.getValue());
        }

        // Setting Request Params
        MultiValueMap<String, Object> mv = new LinkedMultiValueMap<String, Object>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            mv.add(entry.getKey(), entry.getValue());
        }
        // The multi-value map is the body, written as JSON because of the content type set above.
        HttpEntity<Object> entity = new HttpEntity<Object>(mv, headers);
        ResponseEntity<Object> responseEntity =
            restTemplate.exchange(url, HttpMethod.POST, entity, Object.class);
        // The body was read as Object, so a JSON object arrives as a Map; a response without a
        // "list" key gives null.
        Map<String, List<LenshookeDeviceResultResponse>> resultMap =
            (Map<String, List<LenshookeDeviceResultResponse>>) responseEntity.getBody();
        return resultMap.get(LIST);
    }

    /**
     * Posts to the URL with the parameters moved into its query string and objectToPost as the
     * JSON body, returning the raw response body as a String.
     */
    private static Object postParams(String url, final Map<String, String> params, final Map<String, String> requestHeaders,
                                     final Object objectToPost) {
        RestTemplate restTemplate = new RestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        // Setting Request headers
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            headers.add(entry.getKey(), entry.getValue());
        }

        // Setting Request Params
        MultiValueMap<String, String> mv = new LinkedMultiValueMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            mv.add(entry.getKey(), entry.getValue());
        }
        UriComponents urlNew = UriComponentsBuilder.fromHttpUrl(url).queryParams(mv).build();
        url = urlNew.toString();

        // Setting Request Body
        ObjectMapper mapper = new ObjectMapper();
        // generateTokenForDevice passes null here, so the body is built from a null value rather
        // than from the parameters.
        JsonNode rootNode = mapper.valueToTree(objectToPost);
        HttpEntity<Object> entity = new HttpEntity<>(rootNode, headers);
        // With RestTemplate's default error handler, a 4xx or 5xx reply throws here and leaves
        // downloadDeviceDetail uncaught.
        ResponseEntity<String> responseEntity =
            restTemplate.exchange(url, HttpMethod.POST, entity, String.class, params);
        return responseEntity.getBody();
    }
}
