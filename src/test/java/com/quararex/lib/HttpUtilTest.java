package com.quararex.lib;

import static com.quararex.recommend.RecommendTestSupport.*;
import static org.junit.Assert.*;

import com.quararex.lib.http.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stubs.RecommendStandIn;
import stubs.StubHost;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private static final String ECHO = "http://r.recommend.example/echo";

    @Before
    public void start() throws Exception {
        RecommendStandIn.start();
        // answers with what it got, on one line: method|content type|query|body
        StubHost.handle("r.recommend.example", "/echo", ex -> StubHost.reply(ex, 200, "text/plain",
                ex.getRequestMethod() + "|" + StubHost.header(ex, "Content-Type") + "|" + ex.getRequestURI().getRawQuery()
                        + "|" + new String(StubHost.body(ex), StandardCharsets.UTF_8).replace("\r\n", "~")));
    }

    private static HttpUtil request() {
        HttpUtil http = new HttpUtil(context());
        http.addParams("q", "a b");
        return http;
    }

    @Test
    public void eachRequestSendsTheParamsItsOwnWay() throws Exception {
        Map<String, Object> get = request().doGetRequest(ECHO);
        assertEquals(HttpUtil.ERROR_SUCCESS, get.get("errcode"));
        assertEquals("GET|null|q=a+b|", get.get("content"));
        assertEquals("POST|application/x-www-form-urlencoded; charset=UTF-8|null|q=a+b",
                request().doPostRequest(ECHO).get("content"));
        assertEquals("POST|text/plain; charset=ISO-8859-1|null|q=a+b",
                request().doPostRequestWithSingleParams(ECHO).get("content"));
        assertEquals("POST|null|null|raw", request().doPostStreamRequest(ECHO, "raw".getBytes()).get("content"));

        String stream = (String) request().doStreamPostRequest(ECHO, "data!".getBytes()).get("content");
        assertTrue(stream, stream.matches("POST\\|multipart/form-data;boundary=(\\S+)\\|null\\|--\\1~Content-Disposition: "
                + "form-data; name=\"q\"~~a b~--\\1~Content-Disposition:form-data;name=\"name\";filename=\"data\"~~data!~--\\1--~"));
        File file = new File(context().getFilesDir(), "up.txt");
        Files.writeString(file.toPath(), "file!");
        String upload = (String) request().doFilePostRequest(ECHO, file.getPath()).get("content");
        assertTrue(upload, upload.contains("filename=\"" + file.getPath() + "\"~~file!~"));

        assertEquals(HttpUtil.ERROR_NET_IO, new HttpUtil(context()).doGetRequest("http://r.recommend.example/none").get("errcode"));
    }

    @Test
    public void fileDownloadResumesFromWhatIsOnDisk() throws Exception {
        String url = "http://res.m.recommend.example/apk/1002.apk";
        File dir = new File(context().getFilesDir(), "dl");
        Map<String, Object> whole = new HttpUtil(context()).doGetFile(context(), url, dir.getPath(), "a.apk", false);
        assertEquals(HttpUtil.ERROR_SUCCESS, whole.get("errcode"));
        File apk = new File((String) whole.get("path"));
        byte[] full = Files.readAllBytes(apk.toPath());

        try (RandomAccessFile cut = new RandomAccessFile(apk, "rw")) {
            cut.setLength(full.length / 3);
        }
        assertEquals(HttpUtil.ERROR_SUCCESS, new HttpUtil(context()).doGetFile(context(), url, dir.getPath(), "a.apk", true).get("errcode"));
        assertArrayEquals(full, Files.readAllBytes(apk.toPath()));

        Map<String, Object> again = new HttpUtil(context()).doGetFile(context(), url, dir.getPath(), "a.apk", true);
        assertEquals(HttpUtil.ERROR_ALREADY_EXIST, again.get("errcode"));
        assertEquals(full.length, apk.length());

        // a server that ignores Range sends the whole file, which replaces the part on disk
        StubHost.handle("r.recommend.example", "/whole.apk", ex -> StubHost.reply(ex, 200, "application/octet-stream", full));
        try (RandomAccessFile cut = new RandomAccessFile(apk, "rw")) {
            cut.setLength(full.length / 3);
        }
        assertEquals(HttpUtil.ERROR_SUCCESS, new HttpUtil(context())
                .doGetFile(context(), "http://r.recommend.example/whole.apk", dir.getPath(), "a.apk", true).get("errcode"));
        assertArrayEquals(full, Files.readAllBytes(apk.toPath()));
        assertEquals(HttpUtil.ERROR_FILE_NOT_EXIST, new HttpUtil(context())
                .doGetFile(context(), "http://res.m.recommend.example/apk/9.apk", dir.getPath(), "b.apk", false).get("errcode"));
    }
}
