/*
 * Static logging front end: each level method checks the shared threshold and, when it passes,
 * forwards the message or object with the result of SystemUtil.getStackTrace() to one shared
 * Logger. wtf and json skip the threshold and always forward.
 */
package com.zenledor.jar;

public final class LogUtils {

    /**
     * Levels rise from VERBOSE to ERROR; every check is level <= constant, so a call prints only
     * when its constant is at or above the threshold.
     */
    public final static int VERBOSE = 1;
    public final static int DEBUG = 2;
    public final static int INFO = 3;
    public final static int WARN = 4;
    public final static int ERROR = 5;

    /**
     * 用于判断等级选取打印输出的时机
     * 比如当前等级为WARN,其中值小于本值的日志将不于输出
     */
    public static int level = ERROR;

    public static boolean configAllowLog = true;

    public static String configTagPrefix = "";

    /**
     * 全局的日志打印入口
     */
    private static Logger logger = new Logger();


    public static void v(String msg, Object... args) {
        // The stack lookup sits inside the check, so filtered calls skip that work.
        if (level <= VERBOSE) {
            logger.v(SystemUtil.getStackTrace(), msg, args);
        }
    }

    public static void v(Object object) {
        if (level <= VERBOSE) {
            logger.v(SystemUtil.getStackTrace(), object);
        }
    }

    public static void d(String msg, Object... args) {
        if (level <= DEBUG) {
            logger.d(SystemUtil.getStackTrace(), msg, args);
        }
    }

    public static void d(Object object) {
        if (level <= DEBUG) {
            logger.d(SystemUtil.getStackTrace(), object);
        }
    }

    public static void i(String msg, Object... args) {
        if (level <= INFO) {
            logger.i(SystemUtil.getStackTrace(), msg, args);
        }
    }

    public static void i(Object object) {
        if (level <= INFO) {
            logger.i(SystemUtil.getStackTrace(), object);
        }
    }

    public static void w(String msg, Object... args) {
        if (level <= WARN) {
            logger.w(SystemUtil.getStackTrace(), msg, args);
        }
    }

    public static void w(Object object) {
        if (level <= WARN) {
            logger.w(SystemUtil.getStackTrace(), object);
        }
    }

    public static void e(String msg, Object... args) {
        if (level <= ERROR) {
            logger.e(SystemUtil.getStackTrace(), msg, args);
        }
    }

    public static void e(Object object) {
        if (level <= ERROR) {
            logger.e(SystemUtil.getStackTrace(), object);
        }
    }

    /**
     * No level check: wtf is forwarded even when level is set above ERROR.
     */
    public static void wtf(String msg, Object... args) {
        logger.wtf(SystemUtil.getStackTrace(), msg, args);
    }

    public static void wtf(Object object) {
        logger.wtf(SystemUtil.getStackTrace(), object);
    }

    /**
     * json is likewise unfiltered and takes its text as a single string.
     */
    public static void json(String json) {
        logger.json(SystemUtil.getStackTrace(), json);
    }


}
