/*
 * Supplies DownloadFileService objects by reflection. Callers get the shared factory from
 * getInstance, whose synchronized check creates it only once. getService then loads the class
 * named by the downloadfile.service property and builds a new instance on every call.
 */
package uk.co.jalraren.msdb.services.downloadfile;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Creates and returns the appropriate DownloadFileService implementation.
 * 
 * If no class name can be found in the applications properties using
 * IMPL_PROPERTY, then the DEFAULT_IMPL class will be used.
 * 
 */
public class DownloadFileServiceFactory {
	private final Logger LOGGER = Logger
			.getLogger(DownloadFileServiceFactory.class.getName());

	private static final String IMPL_PROPERTY = "downloadfile.service";
	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.downloadfile.hibernate.DownloadFileServiceHibernate";

	private static DownloadFileServiceFactory instance;

	private DownloadFileServiceFactory() {
	}

	public static synchronized DownloadFileServiceFactory getInstance() {
		if (instance == null) {
			instance = new DownloadFileServiceFactory();
		}
		return instance;
	}

	public DownloadFileService getService() throws FactoryException {
		DownloadFileService downloadFileService = null;
		try {
			Class downloadFileServiceClass = Class.forName(ApplicationProperties.getProperty(IMPL_PROPERTY,
				DEFAULT_IMPL));
			// Class.newInstance needs an accessible no-argument constructor. Its absence, an
			// unknown class name or a type that is not a DownloadFileService all end in the catch
			// below, which logs them and wraps them in FactoryException.
			downloadFileService = (DownloadFileService) downloadFileServiceClass.newInstance();
		}
		catch (Exception e) {
			LOGGER.error("Unable to create DownloadFileService", e);
			throw new FactoryException(e);
		}
		return downloadFileService;
	}
}
