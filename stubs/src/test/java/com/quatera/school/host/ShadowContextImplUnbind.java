// Stand-in for the device's Context.unbindService (a device is not rebuilt): Android throws
// IllegalArgumentException for a null connection, where Robolectric posts a callback that fails later.
package com.quatera.school.host;

import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowContextImplUnbind extends ShadowContextImpl {
    @Override
    @Implementation
    protected void unbindService(ServiceConnection connection) {
        if (connection == null) {
            throw new IllegalArgumentException("connection is null");
        }
        super.unbindService(connection);
    }
}
