package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.MeshConfigGatewayApi;
import com.calterex.internal.mesh.client.api.model.AssociationStatusLink;
import com.calterex.internal.mesh.client.api.model.AssociationStatusLinkCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.GetGatewayProfileResponse;
import com.calterex.internal.mesh.client.api.model.GetGatewayProfileResponseCallback;
import com.calterex.internal.mesh.client.api.model.NewDeviceBroadCastStatusResponse;
import com.calterex.internal.mesh.client.api.model.NewDeviceBroadCastStatusResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestCompleteCallback;

/**
 * Static wrappers over one shared gateway client. Each call checks the REST settings first, then
 * posts its result to the service handler, using one message code per request type for both
 * success and error.
 */
public class ConfigGatewayApi {

	private static final MeshConfigGatewayApi gatewayApi = new MeshConfigGatewayApi();
	
	/**
	 * Requests the gateway profile (gateway UUID and CGI base path).
	 *
	 * @return        request ID that is used to tag the callback
	 *                to acknowledge that the call was processed.
	 */
	public static int gatewayProfile()  {

		// This runs before the try, so anything it throws reaches the caller without being
		// converted to CloudApiException.
		MeshService.getInstance().validateRestParams();

		try {			
			
			return gatewayApi.gatewayProfile(MeshService.getInstance().getApplicationCode(),new GetGatewayProfileResponseCallback() {
				
				@Override
				public void onAckReceived(GetGatewayProfileResponse response, int status,
						int requestId, ErrorResponse errorResponse) {
					
					if (errorResponse != null) {
						// Errors are reported under the same code as the success message below, so
						// receivers match the two by request ID.
						MeshIdChecker.reportError(0, 512, requestId, errorResponse.getStatusCode());
					}else{			

						// If there is no error and no response, no message is posted at all, so
						// the caller gets no reply for this request ID.
						if (response == null)
							return;
						
						Bundle data = new Bundle();
						
						data.putString("GWUUID", response.getGwUuid());
						data.putString("GWBPATH", response.getGwCgiBasepath());
						
						Message msg = MeshService.getInstance().getMessageHandler().obtainMessage(512);
						msg.setData(data);
						msg.sendToTarget();		
					}
					
				}
			});

		} catch (ApiException e) {
			// Only the message is carried into the unchecked CloudApiException.
			throw new CloudApiException(e.getMessage());
		}

	}	
	
	/**
	 * Broadcasts that there is a new device that requires association.
	 * The returned association status URL is delivered to the handler.
	 * 
	 * @param  strUuid        	UUID of the new device.
	 * 
	 * @return                  request ID that is used to tag the callback
	 *                        	to acknowledge that the call was processed.
	 */
	public static int newDeviceBroadcast(String strUuid) {

		MeshService.getInstance().validateRestParams();

		try {			
			return gatewayApi.newDeviceBroadcast(strUuid, new AssociationStatusLinkCallback() {
				
				@Override
				public void onAckReceived(AssociationStatusLink link, int status,
						int requestId, ErrorResponse errorResponse) {
					if (errorResponse != null) {
						MeshIdChecker.reportError(0, 521, requestId, errorResponse.getStatusCode());
					}else{
				
						if (link == null)
							return;
						
						Bundle data = new Bundle();
						data.putString("assStatusUrl", link.getStatusUrl());
						
						Message msg = MeshService.getInstance().getMessageHandler().obtainMessage(521);
						msg.setData(data);
						msg.sendToTarget();
						
					}
				}
			});
		} catch (ApiException e) {
			throw new CloudApiException(e.getMessage());
		}


	}	
	
	/**
	 * Removes the gateway from the existing mesh network.
	 *
	 * @return        request ID that is used by mesh service 
	 * 				to tag the callback
	 *              to acknowledge that the call was processed.
	 */
	public static int removeNetwork()  {
		
		MeshService.getInstance().validateRestParams();

		try {	
	
			// The application code and mesh ID are read when the request is sent, not when the
			// callback runs.
			return gatewayApi.removeNetwork(MeshService.getInstance().getApplicationCode(), MeshService.getInstance().getMeshId(),new RequestCompleteCallback() {
				
				@Override
				public void onRequestCompleted(int status, int requestId,
						ErrorResponse errorResponse) {
	
					if (errorResponse != null) {
						MeshIdChecker.reportError(0, 513, requestId, errorResponse.getStatusCode());
					}else{			
						
						Bundle meshStatus = new Bundle();
						// This is the only success message here that carries the request ID and
						// status in its data.
						meshStatus.putInt("MESHREQUESTID", requestId);
						meshStatus.putInt("GWSTATUS", status);
					
						// This is equivalent to the handler's obtainMessage(513) used in the other
						// callbacks.
						Message msg = Message.obtain(MeshService.getInstance().getMessageHandler(), 513);
				
						msg.setData(meshStatus);
						msg.sendToTarget();						
						
					}
					
				}
			});
		} catch (ApiException e) {			
			throw new CloudApiException(e.getMessage());
		}

	}	
	
	/**
	 * Obtains the status of a previous new device broadcast request.
	 * The association flow state is delivered to the handler.
	 *
	 * @param  statusUrl      status URL of the broadcast request.
	 * 
	 * @return                request ID that is used to tag the callback to acknowledge 
	 * 						that the call was processed.
	 */
	public static int statusNewDeviceBroadcast(String statusUrl) {
		MeshService.getInstance().validateRestParams();

		try {
	
			return gatewayApi.statusNewDeviceBroadcast(statusUrl, new NewDeviceBroadCastStatusResponseCallback() {
				
				@Override
				public void onAckReceived(NewDeviceBroadCastStatusResponse response,
						int status, int requestId, ErrorResponse errorResponse) {

					if (errorResponse != null) {
						MeshIdChecker.reportError(0, 522, requestId, errorResponse.getStatusCode());
					}else{	
						
						if (response == null)
							return;
						
						Bundle data = new Bundle();
						// The ordinal depends on the enum's declaration order, so reordering that
						// enum changes the numbers receivers get.
						data.putInt("assFlowState", response.getAssocFlowState().ordinal());
						
						Message msg = MeshService.getInstance().getMessageHandler().obtainMessage(522);
						msg.setData(data);
						msg.sendToTarget();						
						
					}
				}
			});

		} catch (ApiException e) {
			throw new CloudApiException(e.getMessage());
		}
	}	

}
