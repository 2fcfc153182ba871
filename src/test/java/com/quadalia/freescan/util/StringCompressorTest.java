/*
 * Checks the gzip round trip that compressed record downloads use: StringCompressor output starts
 * with the gzip header, decompresses back to the same JSON and parses into an
 * HttpResponseBpRecordVo. It also checks the compressed error reply that HttpUtil.getBytes returns
 * when a transfer fails.
 */
package com.quadalia.freescan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadalia.freescan.vo.htttpresp.HttpResponseBpRecordVo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringCompressorTest {

    /** A compressed download reply read as WebClient.DownloadBPRecrods reads it. */
    @Test
    public void downloadReplyIsGzipAndParsesIntoRecords() throws Exception {
        String reply = "{\"rc\":0,\"msg\":\"\",\"Data\":[{\"synched_id\":\"a-1\",\"sbp\":121,"
                + "\"date\":\"20240102030405\",\"note\":\"血壓 ok\"}]}";
        byte[] body = StringCompressor.compress(reply);
        // The bytes 0x1f and 0x8b are the gzip magic number, so these two checks confirm the
        // output is gzip and not some other encoding.
        assertEquals((byte) 0x1f, body[0]);
        assertEquals((byte) 0x8b, body[1]);

        HttpResponseBpRecordVo vo = JsonUtil.jsonToObj(HttpResponseBpRecordVo.class,
                StringCompressor.decompress(body));
        assertEquals(0, vo.getRc());
        assertEquals("a-1", vo.getData().get(0).getSynched_id());
        assertEquals(121, vo.getData().get(0).getSbp());
        assertEquals("血壓 ok", vo.getData().get(0).getNote());
    }

    /** HttpUtil.getBytes answers a failed transfer with the compressed error reply. */
    @Test
    public void failedTransferReadsAsRcMinusOne() throws Exception {
        // The loopback address on port 1 is used as a target where the transfer is expected to
        // fail.
        byte[] body = new HttpUtil().getBytes("http://127.0.0.1:1/App/DownloadBpRecordsCompress");
        HttpResponseBpRecordVo vo = JsonUtil.jsonToObj(HttpResponseBpRecordVo.class,
                StringCompressor.decompress(body));
        assertEquals(-1, vo.getRc());
        assertEquals("post process error", vo.getMsg());
        // On failure Data must parse as an empty list and not as null, so callers can loop over it
        // without a null check.
        assertTrue(vo.getData().isEmpty());
    }
}
