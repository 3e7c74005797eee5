/*
 * Serves the application's changelog and version over HTTP. GET on /changelog and
 * /changelog/{format} reads a changelog resource through ChangeLogResolver, and GET on /version
 * reports the coordinates from MavenVersionExtractor. HEAD on either path returns only headers.
 * Every response passes through one builder that sets status 200, the content type, and headers
 * that stop clients from caching.
 */
package com.ixnerex.library.version.controller;

import com.ixnerex.library.version.ChangeLogResolver;
import com.ixnerex.library.version.MavenVersionExtractor;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class VersionController {

    @RequestMapping(value = "/changelog", method = RequestMethod.GET)
    public ResponseEntity<String> getChangelog() throws IOException {
        // Same as requesting the format text, which is answered as plain text.
        return getChangelogInFormat("text");
    }

    @RequestMapping(value = "/changelog/{format}", method = RequestMethod.GET)
    public ResponseEntity<String> getChangelogInFormat(@PathVariable String format) throws IOException {
        // The format is also the resource name, passed as given. "TEXT" reads changelog/TEXT but
        // is still sent as plain text. Every other format, including the fallback notice, is sent
        // as HTML.
        if ("text".equalsIgnoreCase(format)) {
            return createResponseEntityForVersion(ChangeLogResolver.getChangelog(format));
        }
        
        return createResponseEntityForVersion(ChangeLogResolver.getChangelog(format), MediaType.TEXT_HTML);
    }

    @RequestMapping(value = "/version", method = RequestMethod.GET)
    public ResponseEntity<String> getVersion() {
        return createResponseEntityForVersion(MavenVersionExtractor.findOutVersion());
    }
    
    /**
     * Same headers as the GET responses, with an empty body.
     */
    @RequestMapping(value = {"/version", "/changelog"}, method = RequestMethod.HEAD)
    public ResponseEntity<String> getVersionWithoutBody() {
        return createResponseEntityForVersion(null);
    }

    private ResponseEntity<String> createResponseEntityForVersion(String version) {
        return createResponseEntityForVersion(version, MediaType.TEXT_PLAIN);
    }

    /**
     * Status is 200 even for a null body or the fallback notice. Cache-Control no-cache together
     * with an Expires date at the epoch makes clients fetch again each time. The no-gzip header is
     * added exactly as written.
     */
    private ResponseEntity<String> createResponseEntityForVersion(String version, MediaType type) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(type);
        headers.setCacheControl("no-cache");
        headers.setExpires(0L);
        headers.add("no-gzip", "version-disabled-gzip");
        
        return new ResponseEntity<String>(version, headers, HttpStatus.OK);
    }
}
