/*
 * Builds a Cling UPnP MediaServer device with a ContentDirectoryService bound through annotations,
 * and starts an HttpServer on a fixed port. Callers publish the device through getDevice and use
 * getAddress, getIPAddress or getHttpPort to build the URLs that clients fetch content from. The
 * local address is held in a static field, so each newly constructed instance replaces it for
 * every instance. stopHttpServer shuts down the HTTP side.
 */
package com.nornezo.promotion.dlna.mediaserver;

import android.os.Build;

import com.nornezo.platform.util.WasuLog;

import java.io.IOException;
import java.net.InetAddress;

import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

public class MediaServer {

	private static final String LOGTAG = "MediaServer";

    private static final String deviceType = "MediaServer";
    private static final int version = 1;
    /**
     * The fixed port that the HttpServer is asked to listen on.
     */
    private static final int port = 8192;

    private UDN udn = UDN.uniqueSystemIdentifier(deviceType);
    private LocalDevice localDevice;
    private HttpServer httpServer= null;

	/**
	 * Static, so the address given to the most recently constructed instance is the one all
	 * instances report.
	 */
	private static InetAddress localAddress;

    public MediaServer(InetAddress localAddress) throws ValidationException {

        final DeviceType type = new UDADeviceType(deviceType, version);
        final DeviceDetails details = new DeviceDetails(
        		Build.MODEL, 
        		new ManufacturerDetails(Build.MANUFACTURER), 
        		new ModelDetails(deviceType, "MediaServer for DLNA", "v" + version));

        // Reads the UPnP service description from ContentDirectoryService's annotations. The
        // manager then creates instances of that class to handle actions.
        LocalService service = new AnnotationLocalServiceBinder().read(ContentDirectoryService.class);
        service.setManager(new DefaultServiceManager<ContentDirectoryService>(service, ContentDirectoryService.class));

        localDevice = new LocalDevice(new DeviceIdentity(udn), type, details, service);
        
        MediaServer.localAddress = localAddress;

        WasuLog.v(LOGTAG, "MediaServer device created: ");
        WasuLog.v(LOGTAG, "friendly name: " + details.getFriendlyName());
        WasuLog.v(LOGTAG, "manufacturer: " + details.getManufacturerDetails().getManufacturer());
        WasuLog.v(LOGTAG, "model: " + details.getModelDetails().getModelName());

		try {
			// On failure the constructor throws, so a constructed MediaServer always has
			// a server.
			this.httpServer = new HttpServer(port);
		} catch (IOException ioe) {
			System.err.println("Couldn't start server:\n" + ioe);
			// An IOException from the server is rethrown as a ValidationException, the only
			// checked exception this constructor declares.
			throw new ValidationException("Couldn't start server on port " + port, ioe);
		}

		WasuLog.v(LOGTAG, "Started Http Server on port " + httpServer.getPort());
    }
    
    /**
     * Returns the configured constant without checking a running server.
     */
    public static int getMediaServerPort() {
    	return port;
    }
    
    public void stopHttpServer() {
    	if(httpServer != null) {
    		httpServer.stop();
    	}
    }
    
    public LocalDevice getDevice() {
        return localDevice;
    }

    /**
     * Gives "host:port", using the port the HttpServer reports.
     */
    public String getAddress() {
         return localAddress.getHostAddress() + ":" + httpServer.getPort();
    }
    
    public String getIPAddress() {
    	return localAddress.getHostAddress();
    }

    public String getHttpPort() {
        return String.valueOf(httpServer.getPort());
    }
    
}
