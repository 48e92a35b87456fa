/*
 * Resolves a host name to raw address bytes within a caller-given timeout, caching successful
 * answers per host for sixty seconds of monotonic time. resolve checks the cache first. On API 29
 * and later it queries the platform DnsResolver and waits on a latch for the callback. On older
 * versions it runs InetAddress.getAllByName on a small daemon pool and waits on the Future. The
 * background work also writes successes into the shared cache, so a lookup that finishes after its
 * caller gave up still serves later calls.
 */
package com.dratanex.ugmqtt.app;

import android.annotation.SuppressLint;
import android.net.DnsResolver;
import android.os.Build;
import android.os.CancellationSignal;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

final class UgMqttAppDnsResolver {
    /**
     * Added to the stored time to give the expiry; an answer cached at 1,000 ms expires at 61,000
     * ms.
     */
    static final long CACHE_TTL_MS = 60_000L;

    /**
     * Numbers the pool threads ugmqtt-dns-1, ugmqtt-dns-2 and so on.
     */
    private static final AtomicInteger THREAD_SEQUENCE = new AtomicInteger();
    private static final ThreadFactory DNS_THREAD_FACTORY = UgMqttAppDnsResolver::newDaemonThread;
    /**
     * At most two lookups run at once and eight wait; any further submit is rejected, which
     * resolveLegacy reports as a timeout.
     */
    private static final ThreadPoolExecutor LEGACY_EXECUTOR = createLegacyExecutor();
    // Runs DnsResolver callbacks on the thread that delivers them.
    private static final Executor DIRECT_EXECUTOR = Runnable::run;
    /**
     * Keyed by the exact host string and shared across threads; entries leave only when a lookup
     * finds them expired or on clearCache.
     */
    private static final ConcurrentHashMap<String, CachedAnswer> CACHE =
            new ConcurrentHashMap<String, CachedAnswer>();

    private UgMqttAppDnsResolver() {
    }

    /**
     * Daemon threads let the process exit while a lookup is still blocked.
     */
    public static Thread newDaemonThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "ugmqtt-dns-"
                + THREAD_SEQUENCE.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Only non-empty STATUS_OK results are stored, and a new store replaces the host's entry and
     * restarts its lifetime.
     */
    public static void cacheSuccess(String host, UgMqttAppDnsResult result, long nowMs) {
        if (host == null || host.isEmpty()
                || result == null || result.status != UgMqttAppDnsResult.STATUS_OK
                || result.addresses == null || result.addresses.length == 0) {
            return;
        }
        CACHE.put(host, new CachedAnswer(nowMs + CACHE_TTL_MS, copyAddresses(result.addresses)));
    }

    public static void clearCache() {
        CACHE.clear();
    }

    /**
     * Deep copy, so callers cannot change a cached entry through the returned arrays; null
     * elements stay null.
     */
    private static byte[][] copyAddresses(byte[][] addresses) {
        if (addresses == null) {
            return null;
        }
        byte[][] copy = new byte[addresses.length][];
        for (int i = 0; i < addresses.length; i++) {
            byte[] address = addresses[i];
            copy[i] = address != null ? address.clone() : null;
        }
        return copy;
    }

    private static ThreadPoolExecutor createLegacyExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                2,
                2,
                30L,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(8),
                DNS_THREAD_FACTORY);
        // Lets even the two core threads exit after 30 idle seconds, so an unused pool holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Returns a fresh copy of a live entry, or null when the host is absent or expired.
     */
    public static UgMqttAppDnsResult getCached(String host, long nowMs) {
        CachedAnswer answer = host != null ? CACHE.get(host) : null;
        if (answer == null) {
            return null;
        }
        // Expiry is inclusive: with expiresAtMs 61,000, a check at exactly 61,000 already misses.
        if (nowMs >= answer.expiresAtMs) {
            // The two-argument remove deletes only this stale entry, not a newer answer another
            // thread stored meanwhile.
            CACHE.remove(host, answer);
            return null;
        }
        return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_OK, copyAddresses(answer.addresses));
    }

    /**
     * Comes from nanoTime, so wall-clock changes do not shift cache expiry.
     */
    private static long monotonicNowMs() {
        return System.nanoTime() / 1_000_000L;
    }

    public static UgMqttAppDnsResult resolve(String host, int timeoutMs) {
        // A null or empty host, or a timeout of zero or less, fails at once without a lookup.
        if (host == null || host.isEmpty() || timeoutMs <= 0) {
            return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_FAILED, null);
        }
        long nowMs = monotonicNowMs();
        UgMqttAppDnsResult cached = getCached(host, nowMs);
        if (cached != null) {
            return cached;
        }
        UgMqttAppDnsResult result;
        if (Build.VERSION.SDK_INT >= 29) {
            result = resolveModern(host, timeoutMs);
        } else {
            result = resolveLegacy(host, timeoutMs);
        }
        // Uses the time taken before the lookup, so this entry's lifetime is counted from the
        // start of the call.
        cacheSuccess(host, result, nowMs);
        return result;
    }

    private static UgMqttAppDnsResult resolveLegacy(final String host, int timeoutMs) {
        final Future<?> future;
        try {
            // The task caches its own success, so an answer arriving after the caller's timeout
            // still reaches the cache.
            future = LEGACY_EXECUTOR.submit(() -> {
                InetAddress[] addresses = InetAddress.getAllByName(host);
                UgMqttAppDnsResult result = success(addresses);
                cacheSuccess(host, result, monotonicNowMs());
                return addresses;
            });
        } catch (RuntimeException e) {
            // A saturated pool rejects the task, and that rejection is reported as a timeout
            // rather than a failure.
            return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_TIMEOUT, null);
        }

        try {
            Object value = future.get(timeoutMs, TimeUnit.MILLISECONDS);
            InetAddress[] addresses = (InetAddress[]) value;
            return success(addresses);
        } catch (TimeoutException e) {
            return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_TIMEOUT, null);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which the catch has cleared, so callers up the stack
            // can still see it.
            Thread.currentThread().interrupt();
            return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_TIMEOUT, null);
        } catch (ExecutionException e) {
            // Only an unknown host counts as not found; any other error thrown by the lookup is a
            // general failure.
            if (e.getCause() instanceof UnknownHostException) {
                return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_NOT_FOUND, null);
            }
            return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_FAILED, null);
        }
    }

    /**
     * Only reached when SDK_INT is at least 29, where DnsResolver exists.
     */
    @SuppressLint("NewApi")
    private static UgMqttAppDnsResult resolveModern(final String host, int timeoutMs) {
        // The latch is released by whichever callback fires first, answer or error.
        final CountDownLatch completed = new CountDownLatch(1);
        final CancellationSignal signal = new CancellationSignal();
        final AtomicReference<List<InetAddress>> answer =
                new AtomicReference<List<InetAddress>>();
        final AtomicReference<DnsResolver.DnsException> error =
                new AtomicReference<DnsResolver.DnsException>();

        // A null network means the default network; FLAG_EMPTY requests no special query behavior.
        DnsResolver.getInstance().query(
                null,
                host,
                DnsResolver.FLAG_EMPTY,
                DIRECT_EXECUTOR,
                signal,
                new DnsResolver.Callback<List<InetAddress>>() {
                    @Override
                    public void onAnswer(List<InetAddress> addresses, int rcode) {
                        UgMqttAppDnsResult result = success(addresses);
                        cacheSuccess(host, result, monotonicNowMs());
                        // The answer is set before the countdown, so the waiting thread reads it
                        // after await returns.
                        answer.set(addresses);
                        completed.countDown();
                    }

                    @Override
                    public void onError(DnsResolver.DnsException exception) {
                        error.set(exception);
                        completed.countDown();
                    }
                });

        try {
            // On timeout the query is left running, and its callback may still cache a late
            // answer.
            if (!completed.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_TIMEOUT, null);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_TIMEOUT, null);
        }

        // Every DnsException maps to STATUS_FAILED, with no separate not-found case.
        if (error.get() != null) {
            return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_FAILED, null);
        }
        return success(answer.get());
    }

    /**
     * An empty answer list becomes STATUS_NOT_FOUND rather than an OK result with no addresses.
     */
    private static UgMqttAppDnsResult success(List<InetAddress> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_NOT_FOUND, null);
        }
        return success(addresses.toArray(new InetAddress[0]));
    }

    private static UgMqttAppDnsResult success(InetAddress[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_NOT_FOUND, null);
        }
        byte[][] bytes = new byte[addresses.length][];
        for (int i = 0; i < addresses.length; i++) {
            // getAddress yields 4 bytes for an IPv4 address and 16 for IPv6, in network byte
            // order.
            bytes[i] = addresses[i].getAddress();
        }
        return new UgMqttAppDnsResult(UgMqttAppDnsResult.STATUS_OK, bytes);
    }

    /**
     * Cache entry pairing a monotonic expiry time with its own copy of the address bytes.
     */
    public static final class CachedAnswer {
        final long expiresAtMs;
        final byte[][] addresses;

        public CachedAnswer(long expiresAtMs, byte[][] addresses) {
            this.expiresAtMs = expiresAtMs;
            this.addresses = addresses;
        }

    }
}
