/*
 * Holds ten HTML email bodies as string constants, each written in FreeMarker template syntax with
 * ${name} interpolations, <#if> branches and <#list> loops. To render one, the data model must
 * supply every name that the chosen template reads; all ten read portalURL for the link around the
 * header logo. Most of the alerts are scoped to a tenant pool and build a table with one row per
 * entry of a map keyed by tenant id. The constants share no state and do not depend on one
 * another, so they can be edited independently.
 */
package com.bravefen.bo.ims.emailtemplates;

/**
 * Only static fields are declared and there is no constructor, so being abstract just stops the
 * type from being instantiated directly; the templates are read as ImsCoreTemplates.NAME. Every
 * body is a Java text block: incidental indentation is stripped, the closing delimiter sits on the
 * last markup line so no trailing newline is added, and \s keeps a trailing space. A trailing \r
 * adds a carriage return before the block's own newline, so blocks that use it have CRLF line
 * endings. HTML treats both ending styles as whitespace.
 */
public abstract class ImsCoreTemplates {
	
	/**
	 * Single-message alert that reads tenantPoolId, application, dbType and attempts; tenantId is
	 * read only when dbType is "IMS". For example, with dbType "DRUG" and attempts 3, the lead
	 * sentence ends "database service after 3 attempts. The service is down." and is followed by
	 * the drug-database paragraph. With dbType "IMS", " for tenant <id>" is added to that sentence
	 * and the tenant paragraph is shown. Any other dbType shows neither paragraph. The dbType
	 * comparisons need a defined value, because FreeMarker by default stops rendering when it
	 * meets a missing variable.
	 */
	public final static String DB_CONNECTION_ERROR_REPORT = """
			<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Transitional//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd">\r
			<html xmlns="http://www.w3.org/1999/xhtml">\r
			<head>\r
			<meta http-equiv="Content-Type" content="text/html; charset=utf-8" />\r
			</head>\r
			<body style="padding: 0; margin: 0;background-color: #ffffff">\r
			<div style="max-width: 600px; width: 100%; margin: 0 auto">\r
			    <table width="100%" border="0" align="center" cellpadding="0" cellspacing="0" style="font-family:Arial, Helvetica, sans-serif; background: #fff;">\r
			        <tr>\r
			            <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"><a href="${portalURL}"><img src="https://storage.googleapis.com/example-bucket/temp/logo.png" alt="Example Health" style="display: inline-block; max-width: 250px; width: 100%;" /></a></td>\r
			        </tr>\r
			    \r
			        <tr>\r
			            <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"></td>\r
			        </tr>\r
			        <tr>\r
			            <td colspan="3" style="padding:35px 20px; line-height: 25px">\r
			            <p>Team,</p>\r
			            <p>On Tenant Pool <b>${tenantPoolId}</b>, the <b>${application}</b> service is unable to connect to the <b>${dbType}</b> database service after <b>${attempts}</b> attempts<#if (dbType == "IMS")> for tenant  <b>${tenantId}</b></#if>. The service is down.</p>\r
			            <#if (dbType == "IMS")>\r
			                <p>It seems the Database service for the tenant <b>${tenantId}</b> is down.</p>\r
			            <#elseif (dbType == "DRUG")>\r
			                <p>It seems the Drug Database service for the Tenant Pool is down.</p>\r
			            </#if>\r
			            <p>Please check the connection to the database service and try restarting <b>${application}</b>.\r
			            </td>\r
			        </tr>\r
			        <tr>\r
			            <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px; color: #333; line-height: 19px; "></td>\r
			        </tr>\r
			        <tr>\r
			            <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px; color: #333; line-height: 19px; "></td>\r
			        </tr>\r
			    </table>\r
			</div>\r
			</body>\r
			</html>""";

	/**
	 * Multi-tenant form of the connection alert, reading tenantPoolId, application, dbType and
	 * attempts. errOfTenants is read only inside the "IMS" branch, so a "DRUG" model can leave it
	 * out; that branch shows only the drug paragraph, with no restart advice and no table. For
	 * "IMS", each key of errOfTenants becomes one row, with the key as the tenant id and
	 * meditabId, clientName and errorMessage taken from the value. Rows follow the map's own
	 * iteration order. An empty map still renders the header row.
	 */
	public final static String DB_CONNECTION_ERROR = """
			<html xmlns="http://www.w3.org/1999/xhtml">
			<head>
			    <meta http-equiv="Content-Type" content="text/html; charset=utf-8" />
			    <style>
			        table.class1{
			                        border: 1px solid black;
			                        border-collapse:collapse;
			                    }
			        td.class1{
			                    border: 1px solid black;
			                    border-collapse:collapse;
			padding: 6px 4px;  line-height: 25px;                }
			    </style>
			</head>
			<body style="padding: 0; margin: 0;background-color: #ffffff">
			<div style="max-width: 700px; width: 100%; margin: 0 auto">
			    <table width="100%" border="0" align="center" cellpadding="0" cellspacing="0" style="font-family:Arial, Helvetica, sans-serif; background: #fff;">
			        <tr>
			            <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"><a href="${portalURL}"><img src="https://storage.googleapis.com/example-bucket/temp/logo.png" alt="Example Health" style="display: inline-block; max-width: 250px; width: 100%;" /></a></td>
			        </tr>
			   \s
			        <tr>
			            <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"></td>
			        </tr>
			        <tr>
			            <td colspan="3" style="padding:35px 20px; line-height: 25px">
			            <p>Hello Team,</p>
			            <p>On Tenant Pool <b>${tenantPoolId}</b>, the <b>${application}</b> service is unable to connect to the <b>${dbType}</b> database service after <b>${attempts}</b> attempts.</p>
			            <#if (dbType == "IMS")>
			                <p>It seems the Database service for the following tenants is down.</p>
			            <#elseif (dbType == "DRUG")>
			                <p>It seems the Drug Database service for the Tenant Pool is down. It may impact few services.</p>
			            </#if>
			            <#if (dbType == "IMS")>
			                <p>Please check the connection to the database service and try restarting <b>${application}</b>.</p>
			                <center>
			                    <table class="class1" cellspacing="0" cellpadding="2" width="100%">
			                        <col width="33%"></col>
			                        <col width="15%"></col>
			                        <col width="22%"></col>
			                        <col width="30%"></col>
			                        <tr>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Tenant Id</b></td>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Account Id</b></td>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Client Name</b></td>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Error</b></td>
			                        </tr>
			                        <#list errOfTenants?keys as key>
			                            <tr>
			                                <td class="class1" style="text-align:center">${key}</td>
			                                <td class="class1"style="text-align:center">${errOfTenants[key].meditabId}</td>
			                                <td class="class1"style="text-align:center">${errOfTenants[key].clientName}</td>
			                                <td class="class1"style="text-align:center">${errOfTenants[key].errorMessage}</td>
			                            </tr>
			                        </#list>
			                    </table>
			                </center>
			            </#if>
			            </td>
			        </tr>
			        <tr>
			            <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px; color: #333; line-height: 19px; "></td>
			        </tr>
			        <tr>
			            <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px; color: #333; line-height: 19px; "></td>
			        </tr>
			    </table>
			</div>
			</body>
			</html>""";

	/**
	 * Same layout and branching as DB_CONNECTION_ERROR, but the lead sentence has no attempt
	 * count, so attempts is never read and may be left out of the model. The model still needs
	 * tenantPoolId, application and dbType. errOfTenants is needed only when dbType is "IMS"; each
	 * of its values must expose meditabId, clientName and errorMessage. The error table uses four
	 * columns that split 33/15/22/30 percent of the width.
	 */
	public final static String DB_CONNECTION_PASSWORD_ERROR_REPORT = """
			<html xmlns="http://www.w3.org/1999/xhtml">
			<head>
			    <meta http-equiv="Content-Type" content="text/html; charset=utf-8" />
			    <style>
			        table.class1{
			                        border: 1px solid black;
			                        border-collapse:collapse;
			                    }
			        td.class1{
			                    border: 1px solid black;
			                    border-collapse:collapse;
			padding: 6px 4px;  line-height: 25px;                }
			    </style>
			</head>
			<body style="padding: 0; margin: 0;background-color: #ffffff">
			<div style="max-width: 700px; width: 100%; margin: 0 auto">
			    <table width="100%" border="0" align="center" cellpadding="0" cellspacing="0" style="font-family:Arial, Helvetica, sans-serif; background: #fff;">
			        <tr>
			            <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"><a href="${portalURL}"><img src="https://storage.googleapis.com/example-bucket/temp/logo.png" alt="Example Health" style="display: inline-block; max-width: 250px; width: 100%;" /></a></td>
			        </tr>
			   \s
			        <tr>
			            <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"></td>
			        </tr>
			        <tr>
			            <td colspan="3" style="padding:35px 20px; line-height: 25px">
			            <p>Hello Team,</p>
			            <p>On Tenant Pool <b>${tenantPoolId}</b>, the <b>${application}</b> service is unable to connect to the <b>${dbType}</b> database service.</p>
			            <#if (dbType == "IMS")>
			                <p>It seems the Database service for the following tenants is down.</p>
			            <#elseif (dbType == "DRUG")>
			                <p>It seems the Drug Database service for the Tenant Pool is down. It may impact few services.</p>
			            </#if>
			            <#if (dbType == "IMS")>
			                <p>Please check the connection to the database service and try restarting <b>${application}</b>.</p>
			                <center>
			                    <table class="class1" cellspacing="0" cellpadding="2" width="100%">
			                        <col width="33%"></col>
			                        <col width="15%"></col>
			                        <col width="22%"></col>
			                        <col width="30%"></col>
			                        <tr>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Tenant Id</b></td>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Account Id</b></td>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Client Name</b></td>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Error</b></td>
			                        </tr>
			                        <#list errOfTenants?keys as key>
			                            <tr>
			                                <td class="class1" style="text-align:center">${key}</td>
			                                <td class="class1"style="text-align:center">${errOfTenants[key].meditabId}</td>
			                                <td class="class1"style="text-align:center">${errOfTenants[key].clientName}</td>
			                                <td class="class1"style="text-align:center">${errOfTenants[key].errorMessage}</td>
			                            </tr>
			                        </#list>
			                    </table>
			                </center>
			            </#if>
			            </td>
			        </tr>
			        <tr>
			            <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px; color: #333; line-height: 19px; "></td>
			        </tr>
			        <tr>
			            <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px; color: #333; line-height: 19px; "></td>
			        </tr>
			    </table>
			</div>
			</body>
			</html>""";

	
	/**
	 * The tenant table is outside any <#if>, so errOfTenants must always be supplied. Each value
	 * must expose meditabId, clientName and errorMessage, and each key becomes the Tenant Id cell
	 * of one row. No dbType or attempts are read; besides the map, the model needs only portalURL,
	 * tenantPoolId and application. The column widths of 33/14/23/30 percent differ slightly from
	 * the connection templates. The highlighted red sentence is fixed text and does not depend on
	 * the model.
	 */
	public final static String DOC_SERVER_D_FAIL = """
			<html xmlns="http://www.w3.org/1999/xhtml">
			<head>
			    <meta http-equiv="Content-Type" content="text/html; charset=utf-8" />
			    <style>
			        table.class1{
			                        border: 1px solid black;
			                        border-collapse:collapse;
			                    }
			        td.class1{
			                    border: 1px solid black;
			                    border-collapse:collapse;
			  padding: 6px 4px;  line-height: 25px;              }
			    </style>
			</head>
			<body style="padding: 0; margin: 0;background-color: #ffffff">
			<div style="max-width: 700px; width: 100%; margin: 0 auto">
			    <table width="100%" border="0" align="center" cellpadding="0" cellspacing="0" style="font-family:Arial, Helvetica, sans-serif; background: #fff;">
			        <tr>
			            <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"><a href="${portalURL}"><img src="https://storage.googleapis.com/example-bucket/temp/logo.png" alt="Example Health" style="display: inline-block; max-width: 250px; width: 100%;" /></a></td>
			        </tr>
			   \s
			        <tr>
			            <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"></td>
			        </tr>
			        <tr>
			            <td colspan="3" style="padding:35px 20px; line-height: 25px">
			            <p>Example Health Team,</p>
			            <p>On Tenant Pool <b>${tenantPoolId}</b>, the <b>${application}</b>  service is either unable to D the P for the Doc server configuration or Unable to make the Database Connection. Please find below the details of all the tenants facing this issue.<b style="color: rgb(230, 0, 0);">Please check this on priority.</b></p>
			           \s
			           \s
			                <center>
			                    <table class="class1" cellspacing="0" cellpadding="2" width="100%">
			                        <col width="33%"></col>
			                        <col width="14%"></col>
			                        <col width="23%"></col>
			                        <col width="30%"></col>
			                        <tr>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Tenant Id</b></td>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Account Id</b></td>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Client Name</b></td>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Error</b></td>
			                        </tr>
			                        <#list errOfTenants?keys as key>
			                            <tr>
			                                <td class="class1" style="text-align:center">${key}</td>
			                                <td class="class1"style="text-align:center">${errOfTenants[key].meditabId}</td>
			                                <td class="class1"style="text-align:center">${errOfTenants[key].clientName}</td>
			                                <td class="class1"style="text-align:center">${errOfTenants[key].errorMessage}</td>
			                            </tr>
			                        </#list>
			                    </table>
			                </center>
			       \s
			            </td>
			        </tr>
			        <tr>
			            <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px; color: #333; line-height: 19px; "></td>
			        </tr>
			        <tr>
			            <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px; color: #333; line-height: 19px; "></td>
			        </tr>
			    </table>
			</div>
			</body>
			</html>""";

	
	/**
	 * configurationPathMisMatch is a two-level map: tenant id to a map of path type to an object
	 * with mpsConfiguredPath and imsConfiguredPath. imsTenantsMeditabId maps each tenant id to its
	 * account id. For each tenant, count restarts at 0 and only the first inner row emits the
	 * tenant and account cells, with rowspan equal to the number of inner entries, so later rows
	 * carry three cells. For example, tenant T with path types A and B gives a first row of T,
	 * account, A, paths, and a second row of B, paths. A tenant with an empty inner map produces
	 * no rows.
	 */
	public final static String CONFIGURATION_PATH_MISMATCH = """
			<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Transitional//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd">
			                              <html xmlns="http://www.w3.org/1999/xhtml">  <head>
			                              <meta http-equiv="Content-Type" content="text/html; charset=utf-8" />
			                   <style>          table.class1{
			                                       border: 1px solid black;
			                                       border-collapse:collapse;                      }
			                       td.class1{                      border: 1px solid black;
			                                   border-collapse:collapse;                  }
			                   </style>                 </head>
			                              <body style="padding: 0; margin: 0;background-color: #ffffff">
			<div style="max-width: 900px; width: 100%; margin: 0 auto">
			    <table width="100%" border="0" align="center" cellpadding="0" cellspacing="0" style="font-family:Arial, Helvetica, sans-serif; background: #fff;">
			        <tr>
			            <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"><a href="${portalURL}"><img src="https://storage.googleapis.com/example-bucket/temp/logo.png" alt="Example Health" style="display: inline-block; max-width: 250px; width: 100%;" /></a></td>
			        </tr>
			   \s
			        <tr>
			            <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"></td>
			        </tr>
			        <tr>
			            <td colspan="3" style="padding:35px 20px; line-height: 25px">
			            <p>Hello Team,</p>
			                                          <p>For Tenant Pool <b>${tenantPoolId}</b>, the configured path(s) in MPS portal does not match with the path(s) configured in the IMS.</p>
			                                              <p>Please verify the configured path(s).</p>
			                                                          <table class="class1" cellspacing=0 cellpadding=2 width=100%>\s
			                                                              <col width=18%></col>
			                                                              <col width=10%></col>
			                                                              <col width=12%></col>
			                                                              <col width=30%></col>
			                                                              <col width=30%></col>
			                                                               <tr>
			                                                                   <td class="class1" style="background: #98c8f8; text-align: center"><b>Tenant Id</b></td>
			                                                                   <td class="class1" style="background: #98c8f8; text-align: center"><b>Account Id</b></td>
			                                                                   <td class="class1" style="background: #98c8f8; text-align: center"><b>Path Type</b></td>
			                                                                   <td class="class1" style="background: #98c8f8; text-align: center"><b>Path configured in MPS</b></td>
			                                                                   <td class="class1" style="background: #98c8f8; text-align: center"><b>Path configured in IMS</b></td>  \s
			                                                               </tr>
			                                                          \s
			                                                          <#list configurationPathMisMatch?keys as key >
			                                                          <#assign count = 0>
			                                                       \s
			                                                          <#list configurationPathMisMatch[key]?keys as childKey>
			                                                         <#assign childKeys = configurationPathMisMatch[key]?values>
			                                                               <tr>
			                                                                  <#if count == 0>
			                                                                       <td class="class1" rowspan=${childKeys?size} style="text-align:center">${key}</td>
			                                                                       <td class="class1" rowspan=${childKeys?size} style="text-align:center">${imsTenantsMeditabId[key]}</td>
			                                                                      \s
			                                                                </#if>
			                                                   \s
			                                                                       <td class="class1" style="text-align:center">${childKey}</td>\s
			                                                                       <td class="class1" style="text-align:center">${configurationPathMisMatch[key][childKey].mpsConfiguredPath}</td>
			                                                                       <td class="class1" style="text-align:center">${configurationPathMisMatch[key][childKey].imsConfiguredPath}</td>
			                                                           <#assign count = count + 1>
			                                                           \s
			                                                                  \s
			                                                               </tr>
			                                                         \s
			                                                          </#list>
			                                                      </#list>
			                                              </table>         \s
			                <p><b>Please note that this might cause hindrance to various processes running in the service.</b></p>
			                                      <tr>
			                                          <td colspan=3 align=center style="padding:15px 20px; background: #f8f8f8; font-size: 12px; color: #333; line-height: 19px; "></td>
			                                      </tr>          <tr>
			                                          <td colspan=3 align=center style="padding:15px 20px; background: #f8f8f8; font-size: 12px; color: #333; line-height: 19px; "></td>
			                                      </tr>      </table>  </div>  </body>  </html>""";
	
	/**
	 * Reads tenantPoolId and lastUpdatedDate for the lead sentence. The tenants map is keyed by
	 * tenant id, and each value must expose meditabId and clientName. Every entry becomes a
	 * three-cell row whose columns split 50/15/35 percent of the width, so this template has no
	 * Error column. lastUpdatedDate is placed into the text with no format given. A date value
	 * therefore depends on the renderer's date-format settings, while a string value appears
	 * exactly as supplied.
	 */
	public final static String DRUG_DB_NOT_UPDATED = """
			<html xmlns="http://www.w3.org/1999/xhtml"> <head>\r
			<meta http-equiv="Content-Type" content="text/html; charset=utf-8" />\r
			<style>\r
			    table.class1 {\r
			        border: 1px solid black;\r
			        border-collapse: collapse;\r
			    }\r
			\r
			    td.class1 {\r
			        border: 1px solid black;\r
			        border-collapse: collapse;\r
			    }\r
			</style>\r
			</head>\r
			\r
			<body style="padding: 0; margin: 0;background-color: #ffffff">\r
			    <div style="max-width: 600px; width: 100%; margin: 0 auto">\r
			        <table width="100%" border="0" align="center" cellpadding="0" cellspacing="0"\r
			            style="font-family:Arial, Helvetica, sans-serif; background: #fff;">\r
			            <tr>\r
			                <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;"\r
			                    valign="top"><a\r
			                        href="${portalURL}"><img src="https://storage.googleapis.com/example-bucket/temp/logo.png" alt="Example Health" style="display: inline-block; max-width: 250px; width: 100%;" /></a>\r
			                </td>\r
			            </tr>\r
			            <tr>\r
			                <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;"\r
			                    valign="top"></td>\r
			            </tr>\r
			            <tr>\r
			                <td colspan="3" style="padding:35px 20px; line-height: 25px">\r
			                    <p>Hello Team,</p>\r
			                    <p>On Tenant Pool <b>${tenantPoolId}</b>, DRUG database is not\r
			                        updated since <b>${lastUpdatedDate}</b>.</p>\r
			                    <p>Please, update the DRUG database for the above mentioned tenant pool.</p>\r
			                    <center>\r
			                        <table class="class1" cellspacing="0" cellpadding="2" width="100%">\r
			                            <col width="50%">\r
			                            </col>\r
			                            <col width="15%">\r
			                            </col>\r
			                            <col width="35%">\r
			                            </col>\r
			                            <tr>\r
			                                <td class="class1" style="background: #98c8f8; text-align: center">\r
			                                    <b>Tenant Id</b></td>\r
			                                <td class="class1" style="background: #98c8f8; text-align: center">\r
			                                    <b>Account Id</b></td>\r
			                                <td class="class1" style="background: #98c8f8; text-align: center">\r
			                                    <b>Client Name</b></td>\r
			                            </tr>\r
			                            <#list tenants?keys as key>\r
			                            <tr>\r
			                                <td class="class1" style="text-align:center">${key}</td>\r
			                                <td class="class1"style="text-align:center">${tenants[key].meditabId}</td>\r
			                                <td class="class1"style="text-align:center">${tenants[key].clientName}</td>\r
			                            </tr>\r
			                            </#list>\r
			                        </table>\r
			                    </center>\r
			                </td>\r
			            </tr>\r
			            <tr>\r
			                <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px;\r
			                    color: #333; line-height: 19px; "></td>\r
			            </tr>\r
			            <tr>\r
			                <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px;\r
			                    color: #333; line-height: 19px; "></td>\r
			            </tr>\r
			        </table>\r
			    </div>\r
			</body>\r
			\r
			</html>""";
	
	/**
	 * exeTriggerConfiguration is keyed by tenant id, and each value must expose meditabId and
	 * exeName. Because the loop walks the map's keys, each tenant gives exactly one row, so only
	 * one exe per tenant can be listed. Apart from the map, the model needs only portalURL and
	 * tenantPoolId. The three columns split 35/15/50 percent of the width, giving the widest share
	 * to the exe name. As in the other alerts, an empty map leaves just the header row.
	 */
	public final static String IMS_TRIGGER_FAILED = """
			<html xmlns="http://www.w3.org/1999/xhtml">
			<head>
			    <meta http-equiv="Content-Type" content="text/html; charset=utf-8" />
			    <style>
			        table.class1{
			                        border: 1px solid black;
			                        border-collapse:collapse;
			                    }
			        td.class1{
			                    border: 1px solid black;
			                    border-collapse:collapse;
			                }
			    </style>
			</head>
			<body style="padding: 0; margin: 0;background-color: #ffffff">
			<div style="max-width: 600px; width: 100%; margin: 0 auto">
			    <table width="100%" border="0" align="center" cellpadding="0" cellspacing="0" style="font-family:Arial, Helvetica, sans-serif; background: #fff;">
			        <tr>
			            <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"><a href="${portalURL}"><img src="https://storage.googleapis.com/example-bucket/temp/logo.png" alt="Example Health" style="display: inline-block; max-width: 250px; width: 100%;" /></a></td>
			        </tr>
			   \s
			        <tr>
			            <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"></td>
			        </tr>
			        <tr>
			            <td colspan="3" style="padding:35px 20px; line-height: 25px">
			            <p>Example Health Team,</p>
			            <p>On Tenant Pool <b>${tenantPoolId}</b>, the exe Trigger configured in the MPS portal is not triggered at configured time. <b style="color: rgb(230, 0, 0);">Please check this on priority.</b></p>
			           \s
			           \s
			                <center>
			                    <table class="class1" cellspacing="0" cellpadding="2" width="100%">
			                        <col width="35%"></col>
			                        <col width="15%"></col>
			                        <col width="50%"></col>
			                        <tr>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Tenant Id</b></td>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Account Id</b></td>
			                            <td class="class1" style="background: #98c8f8; text-align: center"><b>Exe Name</b></td>
			                        </tr>
			                        <#list exeTriggerConfiguration?keys as key>
			                            <tr>
			                                <td class="class1" style="text-align:center">${key}</td>
			                                <td class="class1"style="text-align:center">${exeTriggerConfiguration[key].meditabId}</td>
			                                <td class="class1"style="text-align:center">${exeTriggerConfiguration[key].exeName}</td>
			                            </tr>
			                        </#list>
			                    </table>
			                </center>
			       \s
			            </td>
			        </tr>
			        <tr>
			            <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px; color: #333; line-height: 19px; "></td>
			        </tr>
			        <tr>
			            <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px; color: #333; line-height: 19px; "></td>
			        </tr>
			    </table>
			</div>
			</body>
			</html>""";
	
	/**
	 * Renders a status table with exactly one data row, with no loop, from the capitalised
	 * top-level names TenantId, MeditabId, Status and Message. FreeMarker names are
	 * case-sensitive, so model keys such as "tenantId" would not match them. No tenantPoolId is
	 * read; apart from portalURL, the data model needs only those four values. Unlike the alert
	 * templates, it has an extra row below the table with a fixed support-contact sentence.
	 */
	public static final String CAREPLAN_DATA_UPDATE_STATUS_NOTIFICATION = """
			<html xmlns="http://www.w3.org/1999/xhtml">\r
			  <head>\r
			    <meta http-equiv="Content-Type" content="text/html; charset=utf-8" />\r
			    <style>\r
			      table.class1 {\r
			        border: 1px solid black;\r
			        border-collapse: collapse;\r
			      }\r
			\r
			      td.class1 {\r
			        border: 1px solid black;\r
			        border-collapse: collapse;\r
			      }\r
			    </style>\r
			  </head>\r
			  <body style="padding: 0; margin: 0;background-color: #ffffff">\r
			    <div style="max-width: 700px; width: 100%; margin: 0 auto">\r
			      <table width="100%" border="0" align="center" cellpadding="0" cellspacing="0" style="font-family:Arial, Helvetica, sans-serif; background: #fff;">\r
			        <tr>\r
			          <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top">\r
			            <a href="${portalURL}">\r
			              <img src="https://storage.googleapis.com/example-bucket/temp/logo.png" alt="Example Health" style="display: inline-block; max-width: 250px; width: 100%;" />\r
			            </a>\r
			          </td>\r
			        </tr>\r
			        <tr>\r
			          <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"></td>\r
			        </tr>\r
			        <tr>\r
			          <td colspan="3" style="padding:35px 20px; line-height: 25px">\r
			            <p>Hello Team,</p>\r
			            <p>Please find the details of CarePlan data inload process for the clients:</p>\r
			            <center>\r
			              <table class="class1" cellspacing="0" cellpadding="2" width="100%">\r
			                <col width="30%">\r
			                </col>\r
			                <col width="15%">\r
			                </col>\r
			                <col width="15%">\r
			                </col>\r
			                <col width="40%">\r
			                </col>\r
			                <tr>\r
			                  <td class="class1" style="background: #98c8f8; text-align: center">\r
			                    <b>Tenant Id</b>\r
			                  </td>\r
			                  <td class="class1" style="background: #98c8f8; text-align: center">\r
			                    <b>Account Id</b>\r
			                  </td>\r
			                  <td class="class1" style="background: #98c8f8; text-align: center">\r
			                    <b>Status</b>\r
			                  </td>\r
			                  <td class="class1" style="background: #98c8f8; text-align: center">\r
			                    <b>Message</b>\r
			                  </td>\r
			                </tr>\r
			                  <tr>\r
			                    <td class="class1" style="text-align:center">${TenantId}</td>\r
			                    <td class="class1" style="text-align:center">${MeditabId}</td>\r
			                    <td class="class1" style="text-align:center">${Status}</td>\r
			                    <td class="class1" style="text-align:center">${Message}</td>\r
			                  </tr>\r
			              </table>\r
			            </center>\r
			          </td>\r
			        </tr>\r
			        <tr>\r
			          <td colspan="3" style="padding:0px 20px; line-height: 25px">\r
			            <p>Please contact us at support@mail.example if you have any questions or concerns.</p>\r
			          </td>\r
			        </tr>\r
			        <tr>\r
			          <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px; \r
			                                                   color: #333; line-height: 19px; "></td>\r
			        </tr>\r
			        <tr>\r
			          <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px; \r
			                                                   color: #333; line-height: 19px; "></td>\r
			        </tr>\r
			      </table>\r
			    </div>\r
			  </body>\r
			</html>""";

	/**
	 * Reads tenantPoolId, archiveLogNotWorkingDays and tenantId in the lead text, then builds one
	 * fixed row from tenantId, meditabId, clientName and lastCheckedDate. The same tenantId
	 * appears both in the sentence and in the first cell. There is no loop, so each rendering
	 * covers a single tenant. The four col lines lack a trailing \r while the lines around them
	 * have one, so the rendered text mixes LF and CRLF endings.
	 */
	public final static String AUDITLOG_ARCHIVE_NOT_WORKING = """
			<html xmlns="http://www.w3.org/1999/xhtml"> <head>\r
			<meta http-equiv="Content-Type" content="text/html; charset=utf-8" />\r
			<style>\r
			    table.class1 {\r
			        border: 1px solid black;\r
			        border-collapse: collapse;\r
			    }\r
			\r
			    td.class1 {\r
			        border: 1px solid black;\r
			        border-collapse: collapse;\r
			    }\r
			</style>\r
			</head>\r
			\r
			<body style="padding: 0; margin: 0;background-color: #ffffff">\r
			    <div style="max-width: 600px; width: 100%; margin: 0 auto">\r
			        <table width="100%" border="0" align="center" cellpadding="0" cellspacing="0"\r
			            style="font-family:Arial, Helvetica, sans-serif; background: #fff;">\r
			            <tr>\r
			                <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;"\r
			                    valign="top"><a\r
			                        href="${portalURL}"><img src="https://storage.googleapis.com/example-bucket/temp/logo.png" alt="Example Health" style="display: inline-block; max-width: 250px; width: 100%;" /></a>\r
			                </td>\r
			            </tr>\r
			            <tr>\r
			                <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;"\r
			                    valign="top"></td>\r
			            </tr>\r
			            <tr>\r
			                <td colspan="3" style="padding:35px 20px; line-height: 25px">\r
			                    <p>Hello Team,</p>\r
			                    <p>On Tenant Pool <b>${tenantPoolId}</b>, Archiving of audit log is not working from <b>${archiveLogNotWorkingDays}</b> days\r
			                         for Tenant: <b>${tenantId}</b>.</p>\r
			                    <p>Please, update the audit log for the above mentioned tenant.</p>\r
			                    <center>\r
			                        <table class="class1" cellspacing="0" cellpadding="2" width="100%">\r
			                        <col width="33%"></col>
			                        <col width="14%"></col>
			                        <col width="23%"></col>
			                        <col width="30%"></col>
			                            <tr>\r
			                                <td class="class1" style="background: #98c8f8; text-align: center">\r
			                                    <b>Tenant Id</b></td>\r
			                                <td class="class1" style="background: #98c8f8; text-align: center">\r
			                                    <b>Account Id</b></td>\r
			                                <td class="class1" style="background: #98c8f8; text-align: center">\r
			                                    <b>Client Name</b></td>\r
			                                <td class="class1" style="background: #98c8f8; text-align: center">\r
			                                    <b>Last Checked Date</b></td>\r
			                            </tr>\r
			                            <tr>\r
			                                <td class="class1"style="text-align:center">${tenantId}</td>\r
			                                <td class="class1" style="text-align:center">${meditabId}</td>\r
			                                <td class="class1"style="text-align:center">${clientName}</td>\r
			                                <td class="class1"style="text-align:center">${lastCheckedDate}</td>\r
			                            </tr>\r
			                        </table>\r
			                    </center>\r
			                </td>\r
			            </tr>\r
			            <tr>\r
			                <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px;\r
			                    color: #333; line-height: 19px; "></td>\r
			            </tr>\r
			            <tr>\r
			                <td colspan="3" align="center" style="padding:15px 20px; background: #f8f8f8; font-size: 12px;\r
			                    color: #333; line-height: 19px; "></td>\r
			            </tr>\r
			        </table>\r
			    </div>\r
			</body>\r
			\r
			</html>""";

	
	/**
	 * Unlike every other constant here, this field is not final, so any code with access can
	 * reassign it, and later readers get the new value. The only model value it reads is
	 * portalURL, which fills the logo link. The body text points the reader to an attached report
	 * file, but the template itself holds no attachment or report data. There are no conditionals
	 * or loops, so the output is the same for every call apart from the portal link.
	 */
	public static String DB_RUNNING_EVENTS_NOTIFIER = """
		  <!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Transitional//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd">\r
		            <html xmlns="http://www.w3.org/1999/xhtml"> <head>\r
		            <meta http-equiv="Content-Type" content="text/html; charset=utf-8" />\r
		            </head> <body style="padding: 0; margin: 0;background-color: #ffffff">\r
		            <div style="max-width: 600px; width: 100%; margin: 0 auto">\r
		                <table width="100%" border="0" align="center" cellpadding="0" cellspacing="0" style="font-family:Arial, Helvetica, sans-serif; background: #fff;">\r
		                    <tr>\r
		                        <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"><a href="${portalURL}"><img src="https://storage.googleapis.com/example-bucket/temp/logo.png" alt="Example Health" style="display: inline-block; max-width: 250px; width: 100%;" /></a></td>\r
		                    </tr>              <tr>\r
		                        <td style="padding: 10px 0; text-align: center; border-bottom: 1px solid #f8f8f8;background: #f8f8f8;" valign="top"></td>\r
		                    </tr>         <tr>\r
		                        <td colspan="3" style="padding:35px 20px; line-height: 25px">\r
		                        <p>Hello,</p>\r
		                        <p>Please refer the attached file for the Db Running Events Report</b>.</p>\r
		                            <p>In case of any concern, please reach out to us at support@mail.example.</p>\r
		                </table> </div> </body> </html>""";

}
