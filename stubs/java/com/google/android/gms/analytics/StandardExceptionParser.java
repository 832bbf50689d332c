// Stand-in for Google Analytics for Android (not rebuilt): a plain class that lets the project's code run.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {
    private final List<String> packages;

    public StandardExceptionParser(Context context, Collection<String> packages) {
        this.packages = new ArrayList<String>(packages);
    }

    /**
     * Describes the root cause as "Name (@Class:method:line) {thread}", using the first frame from
     * one of the packages, or the top frame when none matches.
     */
    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        StringBuilder sb = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement frame = findFrame(cause.getStackTrace());
        if (frame != null) {
            String className = frame.getClassName();
            sb.append(" (@").append(className.substring(className.lastIndexOf('.') + 1))
                    .append(':').append(frame.getMethodName())
                    .append(':').append(frame.getLineNumber()).append(')');
        }
        if (threadName != null) {
            sb.append(" {").append(threadName).append('}');
        }
        return sb.toString();
    }

    private StackTraceElement findFrame(StackTraceElement[] frames) {
        for (StackTraceElement frame : frames) {
            for (String pkg : packages) {
                if (frame.getClassName().startsWith(pkg)) {
                    return frame;
                }
            }
        }
        return frames.length > 0 ? frames[0] : null;
    }
}
