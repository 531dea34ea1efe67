/*
 * Stand-in for the platform's log factory: every logger writes to System.err. Placeholders "{}"
 * take the arguments in order; arguments left over are appended, and a left-over Throwable is
 * printed with its stack trace.
 */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new ConsoleLog(type.getSimpleName());
    }

    private record ConsoleLog(String name) implements Log {
        /**
         * Info logging always reports as enabled in this stub, unlike the platform's logger, where
         * this check follows the configured log level.
         */
        @Override
        public boolean isInfoEnabled() {
            return true;
        }

        /**
         * Error logging likewise always reports as enabled here, whatever the configured level.
         */
        @Override
        public boolean isErrorEnabled() {
            return true;
        }

        @Override
        public void info(String message, Object... args) {
            write("INFO", message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            write("WARN", message, args);
        }

        @Override
        public void error(String message, Object... args) {
            write("ERROR", message, args);
        }

        private void write(String level, String message, Object[] args) {
            String text = String.valueOf(message);
            StringBuilder line = new StringBuilder(level).append(' ').append(name).append(" - ");
            int i = 0;
            int from = 0;
            int at;
            while (i < args.length && (at = text.indexOf("{}", from)) >= 0) {
                line.append(text, from, at).append(args[i++]);
                from = at + 2;
            }
            line.append(text.substring(from));
            Throwable thrown = null;
            for (; i < args.length; i++) {
                if (args[i] instanceof Throwable t) {
                    thrown = t;
                } else {
                    line.append(' ').append(args[i]);
                }
            }
            System.err.println(line);
            if (thrown != null) {
                thrown.printStackTrace();
            }
        }
    }
}
