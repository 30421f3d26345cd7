package com.calterex.internal.mesh.client.api;

public class ApiException extends RuntimeException{
  /**
   * Both fields default to 0 and null when the no-argument constructor is used.
   */
  int code = 0;
  String message = null;

  public ApiException (){}
  
  public ApiException (int code, String msg) {
    this.code = code;
    this.message = msg;
  }

  /**
  * Get the error code.
  *
  * @return error code
  */
  public int getCode(){
  	return code;
  }

    /**
  * Get the message of exception.
  *
  * @return message.
  */
  @Override
  public String getMessage(){
  	// This returns this class's own field rather than the message held by Exception, so it is null
  	// unless set here.
  	return message;
  }

    /**
  * Set the error code.
  *
  * @param code error code.
  */
  public void setCode(int code){
  	this.code = code;
  }

    /**
  * Set the message of exception.
  *
  * @param message as string.
  */
  public void setMessage(String message){
  	this.message = message;
  }

}
