/*
 * Content-provider model that observes the device URI and marks itself as a deepThinkerModel.
 */
package ralneRia.datamodel;

import com.renrenix.engine.model.BaseContentProviderModel;

public class DeviceModel extends BaseContentProviderModel {
    public DeviceModel() {
        this.deepThinkerModel = true;
    }

    @Override
    protected String getObserverUri() {
        return DeviceUri.URI;
    }
}
