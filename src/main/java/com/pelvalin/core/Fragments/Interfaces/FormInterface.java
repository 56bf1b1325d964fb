/*
 * Runs a form submission as a chain of asynchronous callbacks: submit asks the implementer to
 * validate, then, only on a true result, gathers the payload with preSubmit and hands it to
 * requestSubmit, whose result reaches postSubmit. Loading and error feedback go through
 * ComponentInterface only when the implementer also implements it, so a plain form still works but
 * shows neither.
 */
package com.pelvalin.core.Fragments.Interfaces;

import com.pelvalin.core.Interfaces.ComponentInterface;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.HashMap;

public interface FormInterface {
    void validate(ResultInterface callback);
    HashMap<String, Object> preSubmit();
    void requestSubmit(HashMap<String, Object> data, ResultInterface callback);

    /**
     * The default ignores the result and only turns off the loading state that submit turned on
     * before the request.
     */
    default void postSubmit(Object result) {
        if(this instanceof ComponentInterface) {
            ((ComponentInterface)this).setLoading(false);
        }
    }

    /**
     * A validation exception goes to onError and stops the chain. A false result ends it silently
     * with no request and no loading change.
     */
    default void submit() {
        validate((Object o, Exception e) -> {
            if(e != null) {
                if (this instanceof ComponentInterface) {
                    ((ComponentInterface) this).onError(e);
                }
                return;
            }

            // When no exception is passed, the validate callback must supply a non-null Boolean,
            // since unboxing null or casting another type throws here.
            if ((boolean) o) {
                if (this instanceof ComponentInterface) {
                    ((ComponentInterface) this).setLoading(true);
                }

                // preSubmit is evaluated before requestSubmit starts, so the payload reflects the
                // form as it is after validation passed.
                requestSubmit(preSubmit(), (Object data, Exception err) -> {
                    if (err != null) {
                        if (this instanceof ComponentInterface) {
                            ((ComponentInterface) this).onError(err);
                        }
                        return;
                    }

                    postSubmit(data);
                });
            }
        });
    }
}
