package de.hr.appcommonslibrary.networking.service;

import java.io.IOException;

/**
 * A request that the server answered with an error status.
 */
public class HttpException extends IOException {

private final Integer status;

public HttpException (String message, Integer status) {
	super(message + " " + status);
	this.status = status;
}

public Integer getStatus () {
	return status;
}

}
