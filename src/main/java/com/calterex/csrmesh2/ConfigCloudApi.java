package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.csrmesh2.data.GatewayFileInfo;
import com.calterex.csrmesh2.data.Site;
import com.calterex.csrmesh2.data.SiteInfo;
import com.calterex.csrmesh2.data.Tenant;
import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.MeshConfigApi;
import com.calterex.internal.mesh.client.api.MeshConfigModelApi;
import com.calterex.internal.mesh.client.api.model.BlacklistDeviceRequest;
import com.calterex.internal.mesh.client.api.model.BlacklistDeviceStateResponse;
import com.calterex.internal.mesh.client.api.model.BlacklistDeviceStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.CreateFileRequest;
import com.calterex.internal.mesh.client.api.model.CreateFileResponse;
import com.calterex.internal.mesh.client.api.model.CreateFileResponseCallback;
import com.calterex.internal.mesh.client.api.model.CreateSiteRequest;
import com.calterex.internal.mesh.client.api.model.CreateSiteResponse;
import com.calterex.internal.mesh.client.api.model.CreateSiteResponseCallback;
import com.calterex.internal.mesh.client.api.model.CreateTenantRequest;
import com.calterex.internal.mesh.client.api.model.CreateTenantResponse;
import com.calterex.internal.mesh.client.api.model.CreateTenantResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.GetFileResponse;
import com.calterex.internal.mesh.client.api.model.GetFileResponseCallback;
import com.calterex.internal.mesh.client.api.model.GetSitesResponse;
import com.calterex.internal.mesh.client.api.model.GetSitesResponseCallback;
import com.calterex.internal.mesh.client.api.model.GetTenantsResponse;
import com.calterex.internal.mesh.client.api.model.GetTenantsResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestCompleteCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.SiteInfoObject;
import com.calterex.internal.mesh.client.api.model.SiteInfoResponse;
import com.calterex.internal.mesh.client.api.model.SiteInfoResponseCallback;
import com.calterex.internal.mesh.client.api.model.TenantInfoResponse;
import com.calterex.internal.mesh.client.api.model.TenantInfoResponseCallback;
import com.calterex.internal.mesh.client.api.model.UpdateSiteInfoRequest;
import com.calterex.internal.mesh.client.api.model.UpdateTenantInfoRequest;
import com.calterex.internal.mesh_le.ByteArrayUtil;
import com.calterex.internal.mesh_le.Crypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that gives access to the cloud API to configure the cloud.
 */
public class ConfigCloudApi {
	
	/**
	 * Enumeration of the tenant states.
	 */
	public enum TenantState {ACTIVE, INACTIVE, DELETED};
	
	/**
	 * Enumeration of the site states.
	 */
	public enum SiteState {ACTIVE, INACTIVE, DELETED};
	
	/**
	 * Enumeration of the query types.
	 */
	public enum QueryType {FIND_ALL, QUERY_BY_NAME};
	
	/**
	 * One shared client instance serves every call in this class. Each method returns the request
	 * id that this client assigns.
	 */
	private static final MeshConfigApi meshConfigApi = new MeshConfigApi();
	/**
	 * The request objects below are static and reused. Each call overwrites their fields before
	 * sending, so a call's values last only until the next call to the same method.
	 */
	private static final CreateTenantRequest createTenantRequest = new CreateTenantRequest();
	private static final UpdateTenantInfoRequest updateTenantInfoRequest = new UpdateTenantInfoRequest();
	private static final CreateSiteRequest createSiteRequest = new CreateSiteRequest();
	private static final UpdateSiteInfoRequest updateSiteInfoRequest = new UpdateSiteInfoRequest();
	
	private static final CreateFileRequest createFileRequest = new CreateFileRequest();
	
	private static final MeshConfigModelApi meshConfigModelApi = new MeshConfigModelApi();
	
	/**
	 * Function to create a tenant.
	 *
	 * @param tenantName Name of the tenant
	 * @param tenantState {@link TenantState} State of the tenant
	 * @return int Message Id
	 * <p> If successful, message 501 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> String tenantId: Identifies the tenant
	 * 
	 * <p>If there is an error, the error status is reported for the request.
	 */
	public static int createTenant(String tenantName, TenantState tenantState) {
		// A tenant may only be created ACTIVE or INACTIVE. DELETED is rejected here, before any
		// request is sent.
		if (tenantState == TenantState.DELETED) {
			throw new IllegalArgumentException("Tenant cannot be created with deleted state.");
		}
		
		createTenantRequest.setName(tenantName);
		// This maps by position, not by name: the ordinal of TenantState indexes
		// CreateTenantRequest.StateEnum.values(). For example, ACTIVE (ordinal 0) becomes
		// values()[0]. Reordering either enum changes what is sent.
		createTenantRequest.setState(CreateTenantRequest.StateEnum.values()[tenantState.ordinal()]);
		
		try {
	      // The callback runs later, when the cloud acknowledges. The returned int is the request
	      // id, which comes back in the bundle as MESHREQUESTID so the client can match the reply.
	      return meshConfigApi.createTenant(
	    		  MeshService.getInstance().getApplicationCode(), createTenantRequest,
	    		  new CreateTenantResponseCallback() {
					
					@Override
					public void onAckReceived(CreateTenantResponse createTenantResponse,
							int statusCode, int requestId, ErrorResponse error) {
						// An error is reported through sendStatus with device id 0, because tenant
						// calls concern no device. No 501 message is sent in that case.
						if (error != null) {
							MeshIdChecker.sendStatus(0, 501, requestId, error.getStatusCode());
						}
						else if (createTenantResponse != null) {
							Bundle bundle = new Bundle();
							bundle.putString("TENANTID", createTenantResponse.getTenantId());
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(501);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
	    } catch (ApiException e) {
	      // The ApiException is rethrown as CloudApiException, carrying only its message
	      // text.
	      throw new CloudApiException(e.getMessage());
	    }
		
	}
	
	/**
	 * Function to create a tenant.
	 *
	 * @param parentTenantId Id of the parent tenant
	 * @param tenantName Name of the tenant
	 * @param tenantState {@link TenantState} State of the tenant
	 * @return int Message Id
	 * <p> If successful, message 501 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> String tenantId: Identifies the tenant
	 * 
	 * <p>If there is an error, the error status is reported for the request.
	 */
	public static int createTenant(String parentTenantId, String tenantName, TenantState tenantState) {
		// This overload checks service readiness before validating the state argument.
		MeshService.getInstance().validateRestParams();
		if (tenantState == TenantState.DELETED) {
			throw new IllegalArgumentException("Tenant cannot be created with deleted state.");
		}
		
		createTenantRequest.setName(tenantName);
		// This uses the same ordinal-to-StateEnum mapping as the single-tenant overload.
		createTenantRequest.setState(CreateTenantRequest.StateEnum.values()[tenantState.ordinal()]);
		
		try {
	      // The parent tenant id is passed as an extra path argument. The new tenant is created
	      // under that parent.
	      return meshConfigApi.createTenant(
	    		  MeshService.getInstance().getApplicationCode(), parentTenantId, createTenantRequest,
	    		  new CreateTenantResponseCallback() {
					
					@Override
					public void onAckReceived(CreateTenantResponse createTenantResponse,
							int statusCode, int requestId, ErrorResponse error) {
						if (error != null) {
							MeshIdChecker.sendStatus(0, 501, requestId, error.getStatusCode());
						}
						else if (createTenantResponse != null) {
							Bundle bundle = new Bundle();
							bundle.putString("TENANTID", createTenantResponse.getTenantId());
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(501);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
		
	}
	
	/**
	 * Function to get the tenant information for a particular tenant id
	 *
	 * @param tenantId Id of the tenant to be queried
	 * <p> If successful, message 502 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> TENANTOBJECT : TenantInfo defines for the tenant provided
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int getTenantInfo(String tenantId) {
		// This throws from validateRestParams if the service is not ready, before any request is built.
		MeshService.getInstance().validateRestParams();
	    try {
	      return meshConfigApi.getTenantInfo(
	    		  MeshService.getInstance().getApplicationCode(), tenantId,
	    		  new TenantInfoResponseCallback() {
					
					@Override
					public void onAckReceived(TenantInfoResponse tenantInfoResponse,
							int statusCode, int requestId, ErrorResponse error) {
						if (error != null) {
							MeshIdChecker.sendStatus(0, 502, requestId, error.getStatusCode());
						}
						else if (tenantInfoResponse != null) {
							Bundle bundle = new Bundle();
							Tenant tenantObject = new Tenant(tenantInfoResponse.getName(),
									tenantInfoResponse.getTenantId(), 
									TenantState.valueOf(tenantInfoResponse.getState().toUpperCase()));
							bundle.putParcelable("TENANTOBJECT", tenantObject);
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(502);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	    
	}
	
	/**
	 * Function to get all the tenants or a particular tenant filtered by name and state
	 *
	 * @param queryType QueryType Defines what type of query is to be done
	 * @param tenantName Name of the tenant to be queried
	 * @param tenantState {@link TenantState} State of the tenant, to be used while quering
	 * @param page Number of the page and to be used for pagination
	 * @param pageSize SIze of the page
	 * @param maximumResults Max results to be returned
	 * <p> If successful, message 500 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> TENANTLIST: List of all tenants, i.e. list of TenantInfo
	 * <p> PAGENO: Only present if the response contains a page number
	 * <p> PAGESIZE: Only present if the response contains a page size
	 * <p> MAXRESULTS: Only present if the response contains a maximum result count
	 * @return int Message Id
	 * <p>If there is an error, the error status is reported for the request.
	 */
	public static int getTenants(QueryType queryType, String tenantName, TenantState tenantState, Integer page, Integer pageSize, Integer maximumResults) {
		// tenantState must be non-null here, since toString() is called on it below. For example,
		// INACTIVE is sent as the text "INACTIVE".
		MeshService.getInstance().validateRestParams();
	    try {
	      String queryMode;
	      // Any queryType other than FIND_ALL, including null, falls through to "query_by_name".
	      if (queryType == QueryType.FIND_ALL) {
	    	  queryMode = "find_all";
	      }
	      else {
	    	  queryMode = "query_by_name";
	      }
	      // page, pageSize and maximumResults are boxed Integers. They may be null and are passed
	      // on unchanged.
	      return meshConfigApi.getTenants(
	    		  MeshService.getInstance().getApplicationCode(), 
	    		  queryMode,
	    		  tenantName,
	    		  tenantState.toString(),
	    		  page, 
	    		  pageSize, 
	    		  maximumResults,
	    		  new GetTenantsResponseCallback() {
	    			
					@Override
					public void onAckReceived(GetTenantsResponse getTenantsResponse,
							int statusCode, int requestId, ErrorResponse error) {
						if (error != null) {
							MeshIdChecker.sendStatus(0, 500, requestId, error.getStatusCode());
						}
						else if (getTenantsResponse != null) {
							Bundle bundle = new Bundle();
							// The array length is taken from the list size, so an empty list
							// yields an empty TENANTLIST rather than a missing key.
							Tenant[] tenants = new Tenant[getTenantsResponse.getTenants().size()];
							for (int ctr = 0; ctr < tenants.length; ctr++) {
								TenantInfoResponse tir = getTenantsResponse.getTenants().get(ctr);
								// Each entry's state goes through the same upper-case and valueOf
								// mapping as single-tenant replies. One unknown state aborts the
								// whole list.
								tenants[ctr] = new Tenant(tir.getName(), tir.getTenantId(), TenantState.valueOf(tir.getState().toUpperCase()));
							}
							bundle.putParcelableArray("TENANTLIST", tenants);
							// The paging keys are written only when the reply carries them.
							// Readers must check containsKey before getInt, or they will read the
							// default 0.
							if (getTenantsResponse.getPage() != null) {
								bundle.putInt("PAGENO", getTenantsResponse.getPage());
							}
							if (getTenantsResponse.getPageSize() != null) {
								bundle.putInt("PAGESIZE", getTenantsResponse.getPageSize());
							}
							if (getTenantsResponse.getMaximumResults() != null) {
								bundle.putInt("MAXRESULTS", getTenantsResponse.getMaximumResults());
							}
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(500);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	}
	
	/**
	 * Function to update information for a specific tenant.
	 *
	 * @param tenantId Id of the tenant to be updated
	 * @param tenantName New Name of the tenant
	 * @param tenantState {@link TenantState} State of the tenant
	 * @return int Message Id
	 * <p> If successful, message 504 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> TENANTOBJECT : Defines the TenantInfo for successful tenant update
	 * 
	 * <p>If there is an error, the error status is reported for the request.
	 */
	public static int updateTenant(String tenantId, String tenantName, TenantState tenantState) {
		// No DELETED check is made on update, so any TenantState value can be sent.
		MeshService.getInstance().validateRestParams();
		updateTenantInfoRequest.setName(tenantName);
		// The state maps by ordinal into UpdateTenantInfoRequest.StateEnum, so the two enums must
		// keep the same order.
		updateTenantInfoRequest.setState(UpdateTenantInfoRequest.StateEnum.values()[tenantState.ordinal()]);
		
		try {
			return meshConfigApi.updateTenant(
        		  MeshService.getInstance().getApplicationCode(), tenantId, updateTenantInfoRequest,
        		  new TenantInfoResponseCallback() {
					
					@Override
					public void onAckReceived(TenantInfoResponse tenantInfoResponse,
							int statusCode, int requestId, ErrorResponse error) {
						if (error != null) {
							MeshIdChecker.sendStatus(0, 504, requestId, error.getStatusCode());
						}
						else if (tenantInfoResponse != null) {
							Bundle bundle = new Bundle();
							Tenant tenantObject = new Tenant(tenantInfoResponse.getName(),
									tenantInfoResponse.getTenantId(), 
									TenantState.valueOf(tenantInfoResponse.getState().toUpperCase()));
							bundle.putParcelable("TENANTOBJECT", tenantObject);
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(504);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
		} catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	
		
	}
	
	/**
	 * Function to deletes a tenant.
	 *
	 * @param tenantId ID of the tenant to be deleted
	 * @return int message ID
	 * <p> If successful, message 503 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> TENANTID : Defines the Id for successfully deleted tenant
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int deleteTenant(String tenantId) {
		// Deletion returns no body. The success bundle echoes the tenantId argument captured from
		// this call.
		MeshService.getInstance().validateRestParams();
		try {
			return meshConfigApi.deleteTenant(
        		  MeshService.getInstance().getApplicationCode(), tenantId,
        		  new RequestCompleteCallback() {
					
					@Override
					public void onRequestCompleted(int statusCode, int requestId, ErrorResponse error) {
						if (error != null) {
							MeshIdChecker.sendStatus(0, 503, requestId, error.getStatusCode());
						}
						else {
							Bundle bundle = new Bundle();
							bundle.putString("TENANTID", tenantId);
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(503);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
		} catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	
		
	}
	
	/**
	 * Function to add a site to a tenant
	 * A site is a logical grouping of meshes, which are logical grouping of Gateways
	 *
	 * @param tenantId Id of the Tenant to which the site is to be added
	 * @param siteName Name of the site to be created
	 * @param siteState {@link SiteState} State of the site
	 * @param meshes List of {@link SiteInfo}, i.e. SiteInfo for all the sites associated
	 *               with this site
	 * @return int message ID
	 * <p> If successful, message 506 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> TENANTID : Tenant Id 
	 * <p> SITEID : Defines the Id of the successfully created site
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int createSite(String tenantId, String siteName, SiteState siteState, List<SiteInfo> meshes) {
		// DELETED is rejected for sites as well, before the request is built.
		if (siteState == SiteState.DELETED) {
			throw new IllegalArgumentException("Tenant cannot be created with deleted state.");
		}
		
		try {
			createSiteRequest.setName(siteName);
			// The site state maps by ordinal into CreateSiteRequest.StateEnum.
			createSiteRequest.setState(CreateSiteRequest.StateEnum.values()[siteState.ordinal()]);
			// A fresh list is built on every call. meshes must be non-null, and an empty list
			// sends a site with no meshes.
			List<SiteInfoObject> meshList = new ArrayList<SiteInfoObject>();
			for (SiteInfo site: meshes) {
				SiteInfoObject sio = new SiteInfoObject();
				// Each SiteInfo is copied field by field, giving its gateway UUIDs and mesh id to
				// the wire object.
				sio.setGatewaysUuid(site.gatewayUuids);
				sio.setMeshId(site.meshId);
				meshList.add(sio);
			}
			// The new list replaces any meshes left on the shared request by an earlier call.
			createSiteRequest.setMeshes(meshList);
			
	      return meshConfigApi.createSite(
	    		  MeshService.getInstance().getApplicationCode(), tenantId, createSiteRequest,
	    		  new CreateSiteResponseCallback() {
					
					@Override
					public void onAckReceived(CreateSiteResponse createSiteResponse,
							int statusCode, int requestId, ErrorResponse error) {
						if (error != null) {
							MeshIdChecker.sendStatus(0, 506, requestId, error.getStatusCode());
						}
						else if (createSiteResponse != null) {
							Bundle bundle = new Bundle();
							// The reply carries only the new site id. The tenant id in the bundle
							// is the argument captured from this call.
							bundle.putString("TENANTID", tenantId);
							bundle.putString("SITEID", createSiteResponse.getSiteId());
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(506);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
		
	}
	
	/**
	 * Function to add a site to a tenant
	 * A site is a logical grouping of meshes, which are logical grouping of Gateways
	 *
	 * @param tenantId Id of the Tenant to which the site is to be added
	 * @param siteId ID of the site to be added
	 * @param siteName Name of the site to be created
	 * @param siteState {@link SiteState} State of the site
	 * @param meshes List of {@link SiteInfo}, i.e. SiteInfo for all the sites associated
	 *               with this site
	 * @return int message ID
	 * <p> If successful, message 506 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> TENANTID : Tenant Id 
	 * <p> SITEID : Defines the Id of the successfully created site
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int createSite(String tenantId, String siteId, String siteName, SiteState siteState, List<SiteInfo> meshes) {
		// This overload passes a caller-chosen siteId to the cloud instead of letting it assign
		// one.
		MeshService.getInstance().validateRestParams();
		if (siteState == SiteState.DELETED) {
			throw new IllegalArgumentException("Tenant cannot be created with deleted state.");
		}
		
		try {
			createSiteRequest.setName(siteName);
			createSiteRequest.setState(CreateSiteRequest.StateEnum.values()[siteState.ordinal()]);
			List<SiteInfoObject> meshList = new ArrayList<SiteInfoObject>();
			for (SiteInfo site: meshes) {
				SiteInfoObject sio = new SiteInfoObject();
				sio.setGatewaysUuid(site.gatewayUuids);
				sio.setMeshId(site.meshId);
				meshList.add(sio);
			}
			createSiteRequest.setMeshes(meshList);
			
	      return meshConfigApi.createSite(
	    		  MeshService.getInstance().getApplicationCode(),tenantId, siteId, createSiteRequest,
	    		  new CreateSiteResponseCallback() {
					
					@Override
					public void onAckReceived(CreateSiteResponse createSiteResponse,
							int statusCode, int requestId, ErrorResponse error) {
						// This error branch is followed by an independent if, not an else. A reply
						// holding both an error and a body produces both a status and a 506
						// message.
						if (error != null) {
							MeshIdChecker.sendStatus(0, 506, requestId, error.getStatusCode());
						}
						if (createSiteResponse != null) {
							Bundle bundle = new Bundle();
							bundle.putString("TENANTID", tenantId);
							bundle.putString("SITEID", createSiteResponse.getSiteId());
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(506);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
		
	}
	
	/**
	 * Function to get details of a specific site
	 *
	 * @param tenantId Id of the tenant to which this site is associated
	 * @param siteId Id of the site for which details are to be obtained
	 * @return int message ID
	 * <p> If successful, message 507 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> SITEOBJECT : Defines all the site info for a successfully found site
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int getSiteInfo(String tenantId, String siteId) {
		// This checks readiness before querying a single site under the given tenant.
		MeshService.getInstance().validateRestParams();
	    try {
	      return meshConfigApi.getSiteInfo(
	    		  MeshService.getInstance().getApplicationCode(), tenantId, siteId,
	    		  new SiteInfoResponseCallback() {
					
					@Override
					public void onAckReceived(SiteInfoResponse siteInfoResponse,
							int statusCode, int requestId, ErrorResponse error) {
						if (error != null) {
							MeshIdChecker.sendStatus(0, 507, requestId, error.getStatusCode());
						}
						else if (siteInfoResponse != null) {
							Bundle bundle = new Bundle();
							Site siteObject = new Site(siteInfoResponse.getName(), siteInfoResponse.getSiteId(), 
		    						SiteState.valueOf(siteInfoResponse.getState().toUpperCase()), siteInfoResponse.getMeshes());
		    		        bundle.putParcelable("SITEOBJECT", siteObject);
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(507);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	    
	}
	
	/**
	 * Function to query for all sites or sites matching a particular filter
	 *
	 * @param queryType Defines what type of query is to be done
	 * @param tenantId Id of the tenant to which this site is associated
	 * @param siteName Name of the site to be queried
	 * @param siteState {@link SiteState} State of the site
	 * @param page Defines the page count for pagination purpose
	 * @param pageSize Defines the size of page and is used for pagination purpose
	 * @param maximumResults Max results
	 * @return int message ID
	 * <p> If successful, message 505 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> SITELIST : List of all sites, i.e. List of SiteInfo
	 * <p> PAGENO: Only present if the response contains a page number
	 * <p> PAGESIZE: Only present if the response contains a page size
	 * <p> MAXRESULTS: Only present if the response contains a maximum result count
	 *
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int getSites(String tenantId, QueryType queryType, String siteName, SiteState siteState, Integer page, Integer pageSize, Integer maximumResults) {
		MeshService.getInstance().validateRestParams();
	    try {
	    	String queryMode;
		      // As with tenants, every queryType other than FIND_ALL becomes "query_by_name".
		      if (queryType == QueryType.FIND_ALL) {
		    	  queryMode = "find_all";
		      }
		      else {
		    	  queryMode = "query_by_name";
		      }
	      return meshConfigApi.getSites(
	    		  MeshService.getInstance().getApplicationCode(), tenantId, queryMode, siteName, siteState.toString(), page, pageSize, maximumResults,
	    		  new GetSitesResponseCallback() {
					
					@Override
					public void onAckReceived(GetSitesResponse getSitesResponse,
							int statusCode, int requestId, ErrorResponse error) {
						if (error != null) {
							MeshIdChecker.sendStatus(0, 505, requestId, error.getStatusCode());
						}
						else if (getSitesResponse != null) {
							Bundle bundle = new Bundle();
							// The SITELIST array matches the reply list size, and its entries are
							// converted in order.
							Site[] sites = new Site[getSitesResponse.getSites().size()];
							for (int ctr = 0; ctr < sites.length; ctr++) {
								SiteInfoResponse sir = getSitesResponse.getSites().get(ctr);
								sites[ctr] = new Site(sir.getName(), sir.getSiteId(), 
	    						SiteState.valueOf(sir.getState().toUpperCase()), sir.getMeshes());
							}
							bundle.putParcelableArray("SITELIST", sites);
							
							// Paging keys appear in the bundle only when the reply includes them.
							if (getSitesResponse.getPage() != null) {
								bundle.putInt("PAGENO", getSitesResponse.getPage());
			    			}
			    			if (getSitesResponse.getPageSize() != null) {
			    				bundle.putInt("PAGESIZE", getSitesResponse.getPageSize());
			    			}
			    			if (getSitesResponse.getMaximumResults() != null) {
			    				bundle.putInt("MAXRESULTS", getSitesResponse.getMaximumResults());
			    			}
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(505);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	}
	
	/**
	 * Function to update information for a specific site
	 *
	 * @param tenantId Id of the tenant to which this site is associated
	 * @param siteId Id of the site to be updated
	 * @param siteName New Name of the site 
	 * @param siteState {@link SiteState} State of the site
	 * @param meshes List of all {@link SiteInfo}, i.e. List of SiteInfo
	 * @return int message ID
	 * <p> If successful, message 509 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> SITEOBJECT : Defines all the site info for successfully updated site
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int updateSite(String tenantId, String siteId, String siteName, SiteState siteState, List<SiteInfo> meshes) {
		// Updating a site accepts any SiteState, including DELETED.
		MeshService.getInstance().validateRestParams();
	    try {
	    	updateSiteInfoRequest.setName(siteName);
	    	// The site state maps by ordinal into UpdateSiteInfoRequest.StateEnum.
	    	updateSiteInfoRequest.setState(UpdateSiteInfoRequest.StateEnum.values()[siteState.ordinal()]);
			List<SiteInfoObject> meshList = new ArrayList<SiteInfoObject>();
			for (SiteInfo site: meshes) {
				SiteInfoObject sio = new SiteInfoObject();
				sio.setGatewaysUuid(site.gatewayUuids);
				sio.setMeshId(site.meshId);
				meshList.add(sio);
			}
			// The mesh list replaces the shared request's previous meshes entirely. It is not
			// merged.
			updateSiteInfoRequest.setMeshes(meshList);
			
			return meshConfigApi.updateSite(
		    		  MeshService.getInstance().getApplicationCode(), tenantId, siteId, updateSiteInfoRequest,
		    		  new SiteInfoResponseCallback() {
						
						@Override
						public void onAckReceived(SiteInfoResponse siteInfoResponse,
								int statusCode, int requestId, ErrorResponse error) {
							if (error != null) {
								MeshIdChecker.sendStatus(0, 509, requestId, error.getStatusCode());
							}
							else if (siteInfoResponse != null) {
								Bundle bundle = new Bundle();
								Site siteObject = new Site(siteInfoResponse.getName(), siteInfoResponse.getSiteId(), 
			    						SiteState.valueOf(siteInfoResponse.getState().toUpperCase()), siteInfoResponse.getMeshes());
			    		        bundle.putParcelable("SITEOBJECT", siteObject);
								bundle.putInt("MESHREQUESTID", requestId);
								bundle.putInt("CLOUDSTATUSCODE", statusCode);
								Message message = MeshService.getInstance().getMessageHandler().obtainMessage(509);
								message.setData(bundle);
								message.sendToTarget();
							}
						}
					});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
		
	}
	
	/**
	 * Function to delete a site for a particular tenant
	 *
	 * @param tenantId Id of the tenant from which the site is to be deleted
	 * @param siteId Id of the site to be deleted
	 * @return int messageId 
	 * <p> If successful, message 508 is sent to the client handler.
	 * The bundle parametres are:
	 * <p>TENANTID : Tenant Id
	 * <p>SITEID : Defines the Id for successfully deleted site
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int deleteSite(String tenantId, String siteId) {
	
	    // The success bundle echoes both ids from the arguments, since deletion returns no body.
	    MeshService.getInstance().validateRestParams();
	    try {
	      return meshConfigApi.deleteSite(
	    		  MeshService.getInstance().getApplicationCode(), tenantId, siteId,
	    		  new RequestCompleteCallback() {
					
					@Override
					public void onRequestCompleted(int statusCode, int requestId, ErrorResponse error) {
						if (error != null) {
							MeshIdChecker.sendStatus(0, 508, requestId, error.getStatusCode());
						}
						else {
							Bundle bundle = new Bundle();
							bundle.putString("TENANTID", tenantId);
							bundle.putString("SITEID", siteId);
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(508);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	    
	}
	
	/**
	 * Function to upload new gateway binary file to the cloud.
	 *
	 * @param applicationCode Application Code associated with the tenant
	 * @param fileGroup Additional file attribute passed to the cloud request
	 * @param tenantId Id of the tenant to the file is to be associated with
	 * @param mimeType MIME type of the file being uploaded
	 * @param deletePolicy Delete policy for the file
	 * @param name Name with which the file is to be saved
	 * @param fileTag Additional file attribute passed to the cloud request
	 * @param fileData File data
	 * @return int MeshRequestId
	 * <li> If successful, message 516 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> TENANTID : Tenant Id
	 * <p> GATEWAYFILEINFO : GatewayFileInfo object for the successfully uploaded file
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int createFile(String applicationCode, String fileGroup, final String tenantId, String mimeType, Boolean deletePolicy, String name, String fileTag, byte[] fileData) {
		// The file calls below take applicationCode as a parameter instead of reading it from
		// MeshService.
		MeshService.getInstance().validateRestParams();
		// The whole byte array is wrapped in a stream on the shared request. fileData must be
		// non-null.
		createFileRequest.setContent(new ByteArrayInputStream(fileData));
		try {
		      return meshConfigApi.createFile(
		    		  applicationCode, fileGroup, tenantId, mimeType, deletePolicy, name, fileTag, createFileRequest,
		    		  new CreateFileResponseCallback() {
						
						@Override
						public void onAckReceived(CreateFileResponse createFileResponse,
								int statusCode, int requestId, ErrorResponse error) {
							if (error != null) {
								MeshIdChecker.sendStatus(0, 516, requestId, error.getStatusCode());
							}
							else if (createFileResponse != null) {
								Bundle bundle = new Bundle();
								bundle.putString("TENANTID", tenantId);
								// Delete policy, MIME type, revision and size come from the cloud
								// reply, not from the arguments.
								GatewayFileInfo gfi = new GatewayFileInfo(createFileResponse.getDeletePolicy(), createFileResponse.getMimeType(),
										createFileResponse.getRevision(), createFileResponse.getSize());
								bundle.putParcelable("GATEWAYFILEINFO", gfi);
								bundle.putInt("MESHREQUESTID", requestId);
								bundle.putInt("CLOUDSTATUSCODE", statusCode);
								Message message = MeshService.getInstance().getMessageHandler().obtainMessage(516);
								message.setData(bundle);
								message.sendToTarget();
							}
						}
					});
		} catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	    
	}
	
	/**
	 * Function to delete a gateway file
	 *
	 * @param applicationCode Application Code associated with the tenant
	 * @param tenantId Id of the tenant from which the file is to be deleted
	 * @param fileName Name of the file to be deleted
	 * @return int messageId 
	 * <p> If successful, message 517 is sent to the client handler.
	 * The bundle parametres are:
	 * <p>TENANTID : Tenant Id
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int deleteFile(String applicationCode, final String tenantId, String fileName) {
		MeshService.getInstance().validateRestParams();
		try {
		      // Success reports only the tenant id. The file name is not echoed back.
		      return meshConfigApi.deleteFile(
		    		  applicationCode, tenantId, fileName,
		    		  new RequestCompleteCallback() {
						
						@Override
						public void onRequestCompleted(int statusCode, int requestId, ErrorResponse error) {
							if (error != null) {
								MeshIdChecker.sendStatus(0, 517, requestId, error.getStatusCode());
							}
							else  {
								Bundle bundle = new Bundle();
								bundle.putString("TENANTID", tenantId);
								bundle.putInt("MESHREQUESTID", requestId);
								bundle.putInt("CLOUDSTATUSCODE", statusCode);
								Message message = MeshService.getInstance().getMessageHandler().obtainMessage(517);
								message.setData(bundle);
								message.sendToTarget();
							}
						}
					});
		} catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	  		
	}

	/**
	 * Function to find if a gateway file with a particular name exists for a tenant
	 *
	 * @param applicationCode Application Code associated with the tenant
	 * @param tenantId Id of the tenant which the queried file is assoociated with
	 * @param fileName Name of the file to be queried
	 * <p> If successful, message 514 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> TENANTID : Tenant Id
	 * <p> GATEWAYFILEINFO: GatewayFileInfo of the file
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 * @return int MeshRequestId
	 */
	public static int getFileInfo(String applicationCode, final String tenantId, String fileName) {
		MeshService.getInstance().validateRestParams();
		try {
	      return meshConfigApi.getFileInfo(
	    		  applicationCode, tenantId, fileName,
	    		  new CreateFileResponseCallback() {
					
					@Override
					public void onAckReceived(CreateFileResponse createFileResponse,
							int statusCode, int requestId, ErrorResponse error) {
						if (error != null) {
							MeshIdChecker.sendStatus(0, 514, requestId, error.getStatusCode());
						}
						else if (createFileResponse != null) {
							Bundle bundle = new Bundle();
							bundle.putString("TENANTID", tenantId);
							GatewayFileInfo gfi = new GatewayFileInfo(createFileResponse.getDeletePolicy(), createFileResponse.getMimeType(),
									createFileResponse.getRevision(), createFileResponse.getSize());
							bundle.putParcelable("GATEWAYFILEINFO", gfi);
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(514);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	    
	}
	
	/**
	 * Function to download an existing gateway file
	 *
	 * @param applicationCode Application Code associated with the tenant
	 * @param tenantId Id of the tenant to the file is assoociated with
	 * @param fileName Name of the file to be downloaded
	 * <p> If successful, message 515 is sent to the client handler.
	 * The bundle parameters are:
	 * <p> TENANTID : Tenant Id this gateway file is associated with
	 * <p> GATEWAYFILE : Content of the downloaded file
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 * @return int MeshRequestId
	 */
	public static int getFile(String applicationCode, final String tenantId, String fileName) {
		MeshService.getInstance().validateRestParams();
	    try {
	      return meshConfigApi.getFile(
	    		  applicationCode, tenantId, fileName,
	    		  new GetFileResponseCallback() {

					@Override
					public void onAckReceived(GetFileResponse getFileResponse,
							int statusCode, int requestId, ErrorResponse error) {
						if (error != null) {
							MeshIdChecker.sendStatus(0, 515, requestId, error.getStatusCode());
						}
						// Like the second createSite overload, this is a separate if rather than
						// an else. An error and a body can both be reported.
						if (getFileResponse != null) {
							Bundle bundle = new Bundle();
							bundle.putString("TENANTID", tenantId);
							// The buffer is sized by available() on the content stream and filled
							// with a single read. If reading throws, the trace is printed and the
							// buffer is sent as it stands.
							byte[] b = new byte[getFileResponse.getContent().available()];
							try {
								getFileResponse.getContent().read(b);
							} catch (IOException e) {
								e.printStackTrace();
							}
							bundle.putByteArray("GATEWAYFILE", b);
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("CLOUDSTATUSCODE", statusCode);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(515);
							message.setData(bundle);
							message.sendToTarget();
						}
					}
				});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	    
	}
	
	
	/**
	 * Function to add a device to the blacklist
	 *
	 * @param deviceId Id of the device
	 * @param resetKey Resetkey of the device
	 * @param deviceHash Hash of deviceId and Reset key
	 * @param duration Duration of the blacklisting
	 * @return int messageId 
	 * <p> If successful, message 518 is sent to the client handler.
	 * The bundle parametres are:
	 * <p>MESHREQUESTID : Request id
	 * <p>DeviceIdSrc : Id of the device
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int addDeviceToBlacklist(final int deviceId, long resetKey, byte[] deviceHash, final int duration) {
		// The device id is validated before the readiness check, so a bad id throws even when the
		// service is not ready.
		MeshIdChecker.checkDeviceId(deviceId);
		MeshService.getInstance().validateRestParams();

		// The tenant, site and mesh ids come from the current MeshService session, not from the
		// arguments. The tenant id is converted to text with String.valueOf.
		String tenantId = String.valueOf(MeshService.getInstance().getTenantId());
    	String siteId = MeshService.getInstance().getSiteId();
    	String meshId = MeshService.getInstance().getMeshId();
    	try {
    	
	    	// The 64-bit reset key is serialized into exactly 8 bytes. The final flag given to
	    	// writeLong selects the byte order.
	    	byte[] byteResetKey = new byte[8];
			ByteArrayUtil.writeLong(resetKey, byteResetKey, 0, byteResetKey.length, true);
			
			//create hash out of resetKey
			byte[] calculatedDeviceHash = byteResetKey;
			try {
				// The hash is computed from the reset-key bytes and deviceHash, limited to the
				// key's 8-byte length. Any exception from Crypto becomes IllegalArgumentException
				// "Invalid resetKey.".
				calculatedDeviceHash = Crypto.hmacSha256(byteResetKey, deviceHash, byteResetKey.length);
			}
			catch (Exception ex) {
				throw new IllegalArgumentException("Invalid resetKey.");
			}
			
			// A null result from computeHash is reported as an invalid deviceHash.
			if (calculatedDeviceHash == null)
				throw new IllegalArgumentException("Invalid deviceHash.");
				
			// Each signed byte is widened to an Integer for the signature list, keeping its sign.
			// For example, byte 0xF0 is sent as -16, not 240.
			Integer[] array = new Integer[calculatedDeviceHash.length];
			for (int i = 0; i < calculatedDeviceHash.length; i++)
				array[i] = (int) calculatedDeviceHash[i];
		
			BlacklistDeviceRequest blacklistDeviceRequest = new BlacklistDeviceRequest();
    		blacklistDeviceRequest.setSignature(Arrays.asList(array));
		
			return meshConfigApi.blacklistDevice(
				     MeshService.getInstance().getApplicationCode(), tenantId, siteId, meshId, String.format("%d", deviceId),
				     "add", duration,blacklistDeviceRequest, new RequestCompleteCallback() {
						
						@Override
						public void onRequestCompleted(int statusCode, int requestId, ErrorResponse error) {
							// Blacklist errors carry the real device id into sendStatus, unlike
							// the tenant and site calls, which pass 0.
							if (error != null){
		    					MeshIdChecker.sendStatus(deviceId ,518, requestId, error.getStatusCode());  
							}
							else {		    		
							// The success bundle for 518 has no CLOUDSTATUSCODE, unlike the
							// tenant, site and file messages.
							Bundle bundle = new Bundle();
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("DeviceIdSrc", deviceId);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(518);
							message.setData(bundle);
							message.sendToTarget();
							}
						}
					});
	   } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	   }
		
	}

	/**
	 * Function to remove a device from the blacklist
	 *
	 * @param deviceId Id of the device
	 * @param resetKey Resetkey of the device
	 * @param deviceHash Hash of deviceId and Reset key 
	 * @return int messageId 
	 * <p> If successful, message 519 is sent to the client handler.
	 * The bundle parametres are:
	 * <p>MESHREQUESTID : Request id
	 * <p>DeviceIdSrc : Id of the device
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int removeDeviceFromBlacklist(final int deviceId, long resetKey, byte[] deviceHash) {
    	// This follows the same steps as addDeviceToBlacklist: validate the id, check readiness,
    	// then read the session ids.
    	MeshIdChecker.checkDeviceId(deviceId);
		MeshService.getInstance().validateRestParams();

		String tenantId = String.valueOf(MeshService.getInstance().getTenantId());
    	String siteId = MeshService.getInstance().getSiteId();
    	String meshId = MeshService.getInstance().getMeshId();
    	try {
    	
	    	byte[] byteResetKey = new byte[8];
			ByteArrayUtil.writeLong(resetKey, byteResetKey, 0, byteResetKey.length, true);
			
			//create hash out of resetKey
			byte[] calculatedDeviceHash = byteResetKey;
			try {
				// The arguments here are given to computeHash in the same order as in
				// addDeviceToBlacklist: reset-key bytes, then deviceHash. The length is again 8.
				calculatedDeviceHash = Crypto.hmacSha256(byteResetKey, deviceHash, byteResetKey.length);
			}
			catch (Exception ex) {
				throw new IllegalArgumentException("Invalid resetKey.");
			}
			
			if (calculatedDeviceHash == null)
				throw new IllegalArgumentException("Invalid deviceHash.");
				
			// Bytes are widened with their sign kept, as in addDeviceToBlacklist.
			Integer[] array = new Integer[calculatedDeviceHash.length];
			for (int i = 0; i < calculatedDeviceHash.length; i++)
				array[i] = (int) calculatedDeviceHash[i];
		
			BlacklistDeviceRequest blacklistDeviceRequest = new BlacklistDeviceRequest();
    		blacklistDeviceRequest.setSignature(Arrays.asList(array));
		
			return meshConfigApi.blacklistDevice(
				     MeshService.getInstance().getApplicationCode(), tenantId, siteId, meshId, String.format("%d", deviceId),
				     "cancel", 0, blacklistDeviceRequest, new RequestCompleteCallback() {
						
						@Override
						public void onRequestCompleted(int statusCode, int requestId, ErrorResponse error) {
							if (error != null){
		    					MeshIdChecker.sendStatus(deviceId ,519, requestId, error.getStatusCode());  
							}
							else {		    		
							Bundle bundle = new Bundle();
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("DeviceIdSrc", deviceId);
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(519);
							message.setData(bundle);
							message.sendToTarget();
							}
						}
					});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	
	}
	
	/**
	 * Function to get the blacklist state of a device
	 *
	 * @param deviceId Id of the device
	 * @return int messageId 
	 * <p> If successful, message 520 is sent to the client handler.
	 * The bundle parametres are:
	 * <p>BLACKLISTSTATUSCODE : Ordinal of the blacklist state
	 * <p>DeviceIdSrc : Id of the device
	 * <p>MESHREQUESTID : Message id 
	 * 
	 * <p> If there is an error, the error status is reported for the request.
	 */
	public static int blacklistDeviceStateRequest(final int deviceId) { 
		// No device-id check is made here, only the readiness check.
		MeshService.getInstance().validateRestParams();
    	String tenantId = String.valueOf(MeshService.getInstance().getTenantId());
    	String siteId = MeshService.getInstance().getSiteId();
    	String meshId = MeshService.getInstance().getMeshId();
     	
	    try {
	      // This request takes two callbacks. The first reports only a failure to send, and the
	      // second carries the device's answer.
	      return meshConfigModelApi.blacklistDeviceStateRequest(
	    		  MeshService.getInstance().getApplicationCode(), tenantId, siteId, meshId, String.format("%d", deviceId),
	    		  new RequestSentCallback() {
					
					@Override
					public void onRequestSent(int statusCode, int requestId,
							ErrorResponse error) {
						// Send failures and ack failures both report through status message 520,
						// so the client cannot tell them apart by message id.
						if (error != null){
	    					MeshIdChecker.sendStatus(deviceId ,520, requestId, error.getStatusCode());  
						}
					}
				}, new BlacklistDeviceStateResponseCallback() {
					
					@Override
					public void onAckReceived(BlacklistDeviceStateResponse blacklistDeviceStateResponse,
											int statusCode, int requestId, ErrorResponse errorResponse) {
						if (errorResponse != null){
	    					MeshIdChecker.sendStatus(deviceId ,520, requestId, errorResponse.getStatusCode());  
						}
						else {		    		
							Bundle bundle = new Bundle();
							bundle.putInt("MESHREQUESTID", requestId);
							bundle.putInt("DeviceIdSrc", deviceId);
							// The state is sent as its enum ordinal, so reordering that enum
							// changes the numbers clients see. A null state in the reply throws
							// here.
							bundle.putInt("BLACKLISTSTATUSCODE",blacklistDeviceStateResponse.getState().ordinal());
							Message message = MeshService.getInstance().getMessageHandler().obtainMessage(520);
							message.setData(bundle);
							message.sendToTarget();
						}
							
						
					}
				});
	    } catch (ApiException e) {
	      throw new CloudApiException(e.getMessage());
	    }
	}   
	
   }
