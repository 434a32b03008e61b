/*
 * Exposes one JSON POST endpoint, /noah/trigger-ws, that hands the request body to
 * NoahService.triggerNoahExe and returns that method's String reply unchanged.
 */
package com.bravefen.client.ims.noah;

import com.bravefen.bo.ims.imsnoah.NoahData;
import com.bravefen.client.ims.noah.exception.NoahException;
import com.bravefen.client.ims.noah.service.NoahService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/noah")
public class NoahController {


    @Autowired
    private NoahService noahService;

    /**
     * Any NoahException from validation or from the outbound call is not caught here and leaves
     * the handler for Spring's error handling.
     */
    @PostMapping(value = "/trigger-ws", consumes = "application/json", produces = "application/json")
    public String triggerNoahExe(@RequestBody NoahData noahData) throws NoahException {
        return noahService.triggerNoahExe(noahData);
    }


}
