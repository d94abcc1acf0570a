/*
 * Adapts ParsedCallback so that subclasses only implement onResult, which receives the parsed
 * value through ViewUtils.dispatch on the main thread.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz;

import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;
import com.zennera.wheresmystaff.lib_zennera.core.net.ParsedCallback;

/**
 * A ParsedCallback whose result reaches onResult on the main thread.
 */
public abstract class ResultCallback<R> extends ParsedCallback<R> {
    public ResultCallback(Parser<R> parser) {
        super(parser);
    }

    public abstract void onResult(R result);

    @Override
    public void onParsed(R parsed) {
        // Runs inline when onParsed is already on the main thread, otherwise posted, so onResult
        // may run after onParsed returns.
        ViewUtils.dispatch(new Consumer<R>() {
            @Override
            public void accept(R result) {
                onResult(result);
            }
        }, parsed);
    }
}
