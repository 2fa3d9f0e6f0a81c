package com.talletia.sdk.cleanup.core.framework.scanner;

/**
 * Turns one row of a source into a result. init runs once before the first row.
 */
public interface Converter<S, T> {
    void init(S source);

    /**
     * Returns null to skip the row.
     */
    T convert(S source);
}
