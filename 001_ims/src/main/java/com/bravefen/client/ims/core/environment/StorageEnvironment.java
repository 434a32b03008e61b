/*
 * Holds the bucket and folder settings that Spring Boot binds from configuration keys under the
 * storage prefix, with each feature's settings grouped in its own nested class. The binder creates
 * the outer bean and calls the setters, creating a nested object when it meets keys under that
 * block, and other code reads the values back through the getters. Nothing here checks the values,
 * so an unset key leaves its field null.
 */
package com.bravefen.client.ims.core.environment;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "storage")
public class StorageEnvironment {

	/**
	 * Relaxed binding maps each field to a dashed key, for example
	 * storage.cooper-genomics-lab-setup.lab-files-folder for the last field. A nested field stays
	 * null when the configuration has no keys under its block, so a chained call such as
	 * getFax().getOutboundFolder() then throws NullPointerException.
	 */
	private String bucket;
	private LoginUpdate loginUpdate;
	private DrugFdb drugFdb;
	private Fax fax;
	private DHIT dhit;
	private LabSetup labSetup;
	private CoopergenomicsLabSetup cooperGenomicsLabSetup;
	
	public String getBucket() {
        return bucket;
    }
	public LoginUpdate	getLoginUpdate() {
		return loginUpdate;
	}
	public DrugFdb getDrugFdb() {
		return drugFdb;
	}
	public Fax getFax() {
		return fax;
	}
	public DHIT getDhit() {
        return dhit;
    }
	public LabSetup getLabSetup() {
		return labSetup;
	}
	public CoopergenomicsLabSetup getCooperGenomicsLabSetup() {
		return cooperGenomicsLabSetup;
	}
	
	public void setBucket(final String bucket) {
		this.bucket = bucket;
	}
	public void setLoginUpdate(final LoginUpdate loginUpdate) {
		this.loginUpdate = loginUpdate;
	}
	public void setDrugFdb(final DrugFdb drugFdb) {
		this.drugFdb = drugFdb;
	}
	public void setFax(final Fax fax) {
		this.fax = fax;
	}
	public void setDhit(final DHIT dhit) {
		this.dhit = dhit;
	}
	public void setLabSetup(final LabSetup labSetup) {
		this.labSetup = labSetup;
	}
	public void setCooperGenomicsLabSetup(final CoopergenomicsLabSetup cooperGenomicsLabSetup) {
		this.cooperGenomicsLabSetup = cooperGenomicsLabSetup;
	}

	/**
	 * The nested settings classes are static and have an implicit no-argument constructor, which
	 * lets the binder create them without an outer instance.
	 */
	public static class DHIT {
		
		/**
		 * Bound from storage.dhit.dhit-folder, with the field name repeated inside the key.
		 */
		private String dhitFolder;
		
		public String getDhitFolder() {
            return dhitFolder;
        }

		public void setDhitFolder(final String dhitFolder) {
			this.dhitFolder = dhitFolder;
		}
		
	}

	public static class Fax {

		private String outboundFolder;

		public String getOutboundFolder() {
			return outboundFolder;
		}

		public void setOutboundFolder(final String outboundFolder) {
			this.outboundFolder = outboundFolder;
		}

	}

	public static class DrugFdb {

		private String folder;

		public String getFolder() {
			return folder;
		}

		public void setFolder(final String folder) {
			this.folder = folder;
		}
	}

	public static class LoginUpdate {

		private String folder;

		public String getFolder() {
			return folder;
		}

		public void setFolder(final String folder) {
			this.folder = folder;
		}
	}
	
	public static class CoopergenomicsLabSetup {
	    private String labFilesFolder;
	    
	    public String getLabFilesFolder() {
	        return labFilesFolder;
	    }

	    public void setLabFilesFolder(final String labFilesFolder) {
	        this.labFilesFolder = labFilesFolder;
	    }
	}

	/**
	 * Unlike CoopergenomicsLabSetup, this block carries two folders, bound from
	 * storage.lab-setup.templates-folder and storage.lab-setup.lab-files-folder.
	 */
	public static class LabSetup{
		private String templatesFolder;
		private String labFilesFolder;
		public String getTemplatesFolder() {
			return templatesFolder;
		}

		public String getLabFilesFolder() {
			return labFilesFolder;
		}

		public void setTemplatesFolder(final String templatesFolder) {
			this.templatesFolder = templatesFolder;
		}
		
		public void setLabFilesFolder(final String labFilesFolder) {
			this.labFilesFolder = labFilesFolder;
		}
	}
}
