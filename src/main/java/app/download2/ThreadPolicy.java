/*
 * Chooses how many threads download one file. calculateThreadCount walks rules ordered from
 * strongest to weakest device and takes the first whose processor count and memory (in whole GB
 * from /proc/meminfo) the device meets. The rule then maps the file size to a thread count.
 * getThreadCount caps that by calcMaxHeapThreads, which divides the free heap headroom and, on one
 * brand, respects a 500-thread process limit. The result is never below 1.
 */
package app.download2;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 获取下载的线程数量
 */
public class ThreadPolicy {
    /**
     * The first matching rule wins, so stricter rules must come first. Example: 8 processors and 6
     * GB fails (8, 8) on memory and matches (8, 6). The last rule (0, 0) matches every device.
     */
    public static ArrayList<ThreadRule> rules = new ArrayList<ThreadRule>();

    static {
        //位置有要求，如果位置不对，会导致线程数量设置不对
        rules.add(new ThreadRule(8, 8, 4, 3, 2));
        rules.add(new ThreadRule(8, 6, 4, 3, 2));
        rules.add(new ThreadRule(8, 4, 4, 3, 2));
        rules.add(new ThreadRule(6, 6, 4, 3, 2));
        rules.add(new ThreadRule(6, 4, 4, 3, 2));
        rules.add(new ThreadRule(6, 3, 4, 3, 2));
        rules.add(new ThreadRule(4, 4, 4, 2, 2));
        rules.add(new ThreadRule(4, 3, 4, 2, 2));
        rules.add(new ThreadRule(4, 2, 4, 2, 2));
        rules.add(new ThreadRule(0, 0, 3, 2, 2));
    }


    public static class ThreadRule {
        public int minProcessors;
        public long minMemory;

        // >1G, >500M, >50M 文件对应的线程数
        public int largeFileThreads;
        public int mediumFileThreads;
        public int smallFileThreads;


        public ThreadRule(int processor, int memory, int largeThreads, int mediumThreads, int smallThreads) {
            this.minProcessors = processor;
            this.minMemory = memory;
            this.largeFileThreads = largeThreads;
            this.mediumFileThreads = mediumThreads;
            this.smallFileThreads = smallThreads;
        }

        /**
         * 不满足处理器和内存要求时返回 -1
         */
        public int resolveThreads(long fileSize, long processors, int memory) {
            // Returns -1 when the device falls short, so the caller tries the next rule. Files of
            // 50 MB or less always get 1 thread.
            if (processors < minProcessors || memory < minMemory) {
                return -1;
            }
            if (fileSize > 1024 * 1024 * 1024) {
                return largeFileThreads;
            } else if (fileSize > 500 * 1024 * 1024) {
                return mediumFileThreads;
            } else if (fileSize > 50 * 1024 * 1024) {
                return smallFileThreads;
            }

            return 1;
        }
    }

    public static int calculateThreadCount(long fileSize) {
        int ps = Runtime.getRuntime().availableProcessors();
        int memory = readTotalMemoryMb();

        for (ThreadRule rule : rules) {
            int result = rule.resolveThreads(fileSize, ps, memory);
            // Only positive counts are accepted. The fallback of 2 is reached only if no rule in
            // the list yields one.
            if (result > 0) {
                return result;
            }
        }

        return 2;
    }

    /**
     * 通过文件大小，系统环境来计算下载的线程数
     */
    public static int getThreadCount(long fileSize) {
        // Example: the heap allows 151 threads and the rules give 4, so 4 is used. The outer max
        // keeps the result at least 1.
        return Math.max(Math.min(calcMaxHeapThreads(), calculateThreadCount(fileSize)), 1);
    }

    //返回的是 GB（向上取整）
    public static int readTotalMemoryMb() {
        final String meminfo = "/proc/meminfo";
        int firstLine = 1024 * 1024; // 默认好了
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(meminfo), 8192);

            String line = br.readLine();
            String[] split = line.split("\\s+");
            firstLine = (int) (Math.ceil(Long.parseLong(split[1]) / 1024.0 / 1024.0));
        } catch (Throwable e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        return firstLine;
    }

    /**
     * 计算最多能使用的线程数
     */
    public static int calcMaxHeapThreads() {
        // 获取java进程堆的大小，根据剩余可扩展的堆空间计算出还可以使用多少个线程用于下载
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory();

        // Headroom is the maximum heap minus the heap already taken, divided by 1081344 bytes.
        // Example: 256 MiB max and 100 MiB taken gives 163577856 / 1081344, which is 151.
        int ret = (int) ((maxMemory - totalMemory) / 1081344L);

        int count = countActiveThreads();
        final String br = Build.BRAND;
        // On that brand, 500 or more live threads returns 2. Otherwise the result is capped at 500
        // minus the live count, so 480 threads leaves at most 20.
        if ("huawei".equalsIgnoreCase(br)) {
            final int limit = 500;
            final int SAFE = limit - 1; // 大于 limit -1 就不再增加新的线程
            if (count > SAFE) {
                return 2; //2线程作为最后的保底
            }

            final int hwmax = limit - count;
            ret = Math.min(ret, hwmax);
        }

        // Never returns fewer than 2, even when the heap headroom gives 0 or a negative number.
        return Math.max(ret, 2);
    }

    //获取当前的线程数
    public static int countActiveThreads() {
        // Climbs to the root thread group so the count covers every thread in the process, not
        // just the current group.
        ThreadGroup rootThreadGroup = Thread.currentThread().getThreadGroup();
        if (rootThreadGroup == null) {
            return 0;
        }

        ThreadGroup pGroup;
        while ((pGroup = rootThreadGroup.getParent()) != null) {
            rootThreadGroup = pGroup;
        }

        Thread[] threads = new Thread[128];
        for (; ; ) {
            // A completely filled array may have been truncated, so the array is doubled and the
            // call repeated until some slots stay empty.
            int n = rootThreadGroup.enumerate(threads, true);
            if (n == threads.length) {
                threads = new Thread[threads.length * 2];
            } else {
                break;
            }
        }

        int ret = 0;
        for (Thread t : threads) {
            if (t != null) {
                ret++;
            }
        }

        return ret;
    }
}
