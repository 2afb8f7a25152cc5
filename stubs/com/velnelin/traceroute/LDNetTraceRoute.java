// Stand-in for the LDNetTraceRoute trace utility (not served by any registry). It traces a route with
// the system ping command: one probe per TTL finds each hop, a second ping times the hop. Each hop is
// reported as "<ttl>\t\t<ip>\t\t<time> ms\t", or "<ttl>\t\t***" when the hop does not answer.
package com.velnelin.traceroute;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LDNetTraceRoute {
    private static final int MAX_HOPS = 30;
    private static final Pattern HOP_FROM = Pattern.compile("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}");
    private static final Pattern REPLY_FROM = Pattern.compile("(?<=from )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}");
    private static final Pattern TIME = Pattern.compile("(?<=time=)[0-9.]+");

    private static LDNetTraceRoute instance;

    private LDNetTraceRouteListener listener;
    private boolean cTrace;

    public interface LDNetTraceRouteListener {
        void OnNetTraceUpdated(String log);

        void OnNetTraceFinished();

        void OnNetTraceFailure();
    }

    private LDNetTraceRoute() {
    }

    public static synchronized LDNetTraceRoute getInstance() {
        if (instance == null) {
            instance = new LDNetTraceRoute();
        }
        return instance;
    }

    public void initListenter(LDNetTraceRouteListener listener) {
        this.listener = listener;
    }

    public boolean isCTrace() {
        return cTrace;
    }

    // Only the ping-based trace exists here; the flag is kept for callers.
    public void setCTrace(boolean cTrace) {
        this.cTrace = cTrace;
    }

    /**
     * Runs on the calling thread and blocks until the trace ends. A null or empty host is not traced.
     */
    public void startTraceRoute(String host) {
        if (host == null || host.trim().isEmpty()) {
            return;
        }
        try {
            for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
                String hopIp = null;
                String time = null;
                boolean reached = false;
                for (String line : ping("ping -n -c 1 -W 1 -t " + ttl + " " + host)) {
                    Matcher reply = REPLY_FROM.matcher(line);
                    Matcher from = HOP_FROM.matcher(line);
                    Matcher t = TIME.matcher(line);
                    if (reply.find() && t.find()) {
                        hopIp = reply.group();
                        time = t.group();
                        reached = true;
                        break;
                    } else if (from.find()) {
                        hopIp = from.group();
                        break;
                    }
                }
                if (hopIp != null && time == null) {
                    for (String line : ping("ping -n -c 1 -W 1 " + hopIp)) {
                        Matcher t = TIME.matcher(line);
                        if (t.find()) {
                            time = t.group();
                            break;
                        }
                    }
                }
                if (listener != null) {
                    if (hopIp != null && time != null) {
                        listener.OnNetTraceUpdated(ttl + "\t\t" + hopIp + "\t\t" + time + " ms\t");
                    } else if (hopIp != null) {
                        listener.OnNetTraceUpdated(ttl + "\t\t" + hopIp + "\t\t***");
                    } else {
                        listener.OnNetTraceUpdated(ttl + "\t\t***");
                    }
                }
                if (reached) {
                    break;
                }
            }
            if (listener != null) {
                listener.OnNetTraceFinished();
            }
        } catch (IOException | InterruptedException e) {
            if (listener != null) {
                listener.OnNetTraceFailure();
            }
        }
    }

    private static java.util.List<String> ping(String command) throws IOException, InterruptedException {
        java.util.List<String> lines = new java.util.ArrayList<>();
        Process process = Runtime.getRuntime().exec(command);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        process.waitFor();
        return lines;
    }
}
