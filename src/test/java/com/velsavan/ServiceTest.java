/*
 * Drives the message, payment, storage and event kits end to end; two of the four tests first call
 * TestEnv.port() so the shared example server is running. Each record is walked through its status
 * codes, with the stored fields checked after every step. Config and the kits are used through
 * static calls, so a setting changed here is restored in a finally block for later tests. Event
 * delivery is observed through the static queue and counter that the nested handlers fill.
 */
package com.velsavan;

import com.velsavan.domain.MessageDO;
import com.velsavan.domain.PayDO;
import com.velsavan.interfaces.IEvent;
import com.velsavan.kit.EventKit;
import com.velsavan.kit.IOKit;
import com.velsavan.kit.MessageKit;
import com.velsavan.kit.OptimizeKit;
import com.velsavan.kit.PayKit;
import com.velsavan.kit.UploadKit;

import example.TestEnv;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import zx.Config;

import static org.junit.jupiter.api.Assertions.*;

class ServiceTest {

    @Test
    void messages() throws Exception {
        // Messages go through the running app, so it is started first; after the first call this
        // only returns the port.
        TestEnv.port();
        ZenMessage message = new ZenMessage("welcome");
        message.setTitle("hi");
        String one = message.send("u1");
        // Receivers are joined with underscores and the empty entry is kept, so u2, empty, u3 is
        // stored as u2__u3.
        String many = message.send(List.of("u2", "", "u3"));
        MessageDO stored = MessageKit.get(many);
        // Stored template ids carry the configured prefix plus an underscore.
        assertEquals(Config.getPrefix() + "_welcome", stored.getTemplateId());
        assertEquals("hi u2__u3 0", stored.getTitle() + " " + stored.getReceiver() + " " + stored.getStatus());
        assertTrue(MessageKit.queue().stream().anyMatch(m -> m.getId().equals(one)));
        // beforeSendCheck claims a queued message once: the first call returns true and takes it
        // off the queue, and a second call returns false.
        assertTrue(MessageKit.beforeSendCheck(one));
        assertFalse(MessageKit.beforeSendCheck(one));
        assertFalse(MessageKit.queue().stream().anyMatch(m -> m.getId().equals(one)));
        // Message status codes here: 0 after send, 2 after finish, 4 after fail; updateStatus back
        // to 0 makes the message claimable again.
        MessageKit.finish(one);
        assertEquals(2, MessageKit.get(one).getStatus());
        MessageKit.fail(many);
        assertEquals(4, MessageKit.get(many).getStatus());
        MessageKit.updateStatus(many, 0);
        assertTrue(MessageKit.beforeSendCheck(many));
        MessageKit.remove(many);
        assertNull(MessageKit.get(many));
        // Under app name ab, test() stores the bare template id; the name goes back to example
        // because the other tests run against it.
        Config.setAppName("ab");
        try {
            assertEquals("welcome", MessageKit.get(new ZenMessage("welcome").test("u4")).getTemplateId());
        } finally {
            Config.setAppName("example");
        }
    }

    @Test
    void pays() {
        // nanoTime keeps the order id distinct, so getByOrderId finds only this test's records.
        String order = "o" + System.nanoTime();
        ZenPay pay = new ZenPay(order, 100, "card");
        pay.attach("note", "n");
        String id = pay.create("u1");
        // A second ZenPay on the same order with a smaller amount creates the refund record
        // through refound.
        String refund = new ZenPay(order, 40, "card").refound("u1");
        PayDO stored = PayKit.get(id);
        assertEquals("100 card u1 n 0", stored.getAmount() + " " + stored.getChannel() + " " + stored.getUid() + " " + stored.getAttach().get("note") + " " + stored.getStatus());
        // getByOrderId with 1 returns the refund, not the original payment, of the shared order.
        assertEquals(refund, PayKit.getByOrderId(order, 1).getId());
        assertTrue(PayKit.queue().stream().anyMatch(p -> p.getId().equals(id)));
        assertFalse(PayKit.isFinished(id));
        // Payment status codes: 0 after create, 2 after finish (the result map is stored), 3 after
        // fail; a finished payment stays in unaffirm until affirm is called.
        PayKit.finish(id, Map.of("code", "ok"));
        PayKit.setTradeId(id, "t1");
        stored = PayKit.get(id);
        assertEquals("2 ok t1", stored.getStatus() + " " + stored.getResult().get("code") + " " + stored.getTradeId());
        assertTrue(PayKit.unaffirm().stream().anyMatch(p -> p.getId().equals(id)));
        PayKit.affirm(id);
        // isFinished on a list returns only the finished ids, so the still-open refund is dropped.
        assertEquals(List.of(id), PayKit.isFinished(List.of(id, refund)));
        PayKit.fail(refund);
        assertTrue(PayKit.queryByStatus(3).stream().anyMatch(p -> p.getId().equals(refund)));
        // finish without a result map also counts as finished, and updateStatus to 0 reverses it.
        PayKit.finish(refund);
        assertTrue(PayKit.isFinished(refund));
        PayKit.updateStatus(refund, 0);
        assertFalse(PayKit.isFinished(refund));
        PayKit.remove(refund);
        assertNull(PayKit.get(refund));
    }

    @Test
    void storage() throws Exception {
        TestEnv.port();
        // put returns the stored path; text and stream uploads are read back by that same path.
        assertEquals("a/b.txt", UploadKit.put("a/b.txt", "内容"));
        assertEquals("内容", UploadKit.get("a/b.txt"));
        UploadKit.put("a/c.bin", new ByteArrayInputStream(new byte[]{1, 2}));
        assertArrayEquals(new byte[]{1, 2}, UploadKit.getAsStream("a/c.bin").readAllBytes());
        UploadKit.image(new byte[]{3}, "img/1.png");
        // getURL joins the storage.url property set by TestEnv with the path.
        assertEquals("http://localhost:" + TestEnv.port() + "/storage/img/1.png", UploadKit.getURL("img/1.png"));
        // Given a URL, image fetches it and stores the bytes under the new path; for a missing
        // source it still returns the path, but nothing is stored.
        assertEquals("img/2.png", UploadKit.image(UploadKit.getURL("img/1.png"), "img/2.png"));
        assertArrayEquals(new byte[]{3}, UploadKit.getAsStream("img/2.png").readAllBytes());
        assertEquals("img/3.png", UploadKit.image(UploadKit.getURL("img/none.png"), "img/3.png"));
        assertNull(UploadKit.getAsStream("img/3.png"));
        UploadKit.remove("a/b.txt");
        assertNull(UploadKit.get("a/b.txt"));

        // Even with a space, % and # in the name, the signed URL and the returned path both work.
        Map<String, String> signed = UploadKit.preSign("my 50%#.txt");
        HttpRequest.BodyPublisher body = HttpRequest.BodyPublishers.ofString("uploaded");
        // Inserting a 0 after signature= corrupts the signature, so that PUT gets 403 while the
        // untouched URL succeeds; the same body publisher serves both requests.
        assertEquals(403, TestEnv.send(HttpRequest.newBuilder(URI.create(signed.get("url").replace("signature=", "signature=0"))).PUT(body)).statusCode());
        assertEquals(200, TestEnv.send(HttpRequest.newBuilder(URI.create(signed.get("url"))).PUT(body)).statusCode());
        assertEquals("uploaded", TestEnv.send(HttpRequest.newBuilder(URI.create(UploadKit.getURL(signed.get("path"))))).body());
        assertEquals("uploaded", IOKit.readToString(UploadKit.getAsStream(signed.get("path"))));
    }

    static class Ping {
    }

    static class PingEvent implements IEvent<Ping> {
        static final BlockingQueue<Ping> SEEN = new LinkedBlockingQueue<>();

        @Override
        public void execute(Ping model) {
            SEEN.add(model);
        }
    }

    static class TickEvent implements IEvent<Object> {
        static final AtomicInteger RUNS = new AtomicInteger();

        @Override
        public void execute(Object model) {
            RUNS.incrementAndGet();
        }
    }

    @Test
    void events() throws Exception {
        // A null schedule registers PingEvent for triggered delivery only.
        OptimizeKit.registerEvent(new PingEvent(), null);
        Ping now = new Ping();
        EventKit.trigger(now);
        assertSame(now, PingEvent.SEEN.poll(5, TimeUnit.SECONDS));
        EventKit.trigger(new Object());
        Ping later = new Ping();
        Ping cancelled = new Ping();
        // trigger with 1 delays delivery, and off cancels the pending cancelled model, so only
        // later arrives: not within the first 500 ms, and nothing after it.
        EventKit.trigger(later, 1);
        EventKit.trigger(cancelled, 1);
        EventKit.off(cancelled);
        assertNull(PingEvent.SEEN.poll(500, TimeUnit.MILLISECONDS));
        assertSame(later, PingEvent.SEEN.poll(5, TimeUnit.SECONDS));
        assertNull(PingEvent.SEEN.poll(1500, TimeUnit.MILLISECONDS));

        // The six-field cron fires every second, so 2.5 s of sleep should give at least two runs.
        OptimizeKit.registerEvent(new TickEvent(), "* * * * * ?");
        Thread.sleep(2500);
        assertTrue(TickEvent.RUNS.get() >= 2);
    }
}
