/*
 * Base for requests whose data is ignored: parseData returns null whatever the text, so a subclass
 * gives only its path and API name, and onSuccess receives null.
 */
package com.belbevo.sdk.api;

public abstract class BaseVoidApi extends ApiRequest{

    @Override
    protected abstract String getPath();

    @Override
    protected abstract String getApiName();

    @Override
    protected Object parseData(String dataStr) throws Exception {
        return parseVoid(dataStr);
    }

    protected Void parseVoid(String dataStr) throws Exception {
        return null;
    }

    @Override
    public void execute() {
        super.execute();
    }
}
