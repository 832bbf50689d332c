/*
 * Master-data entry for a sun sign that adds only a serialVersionUID to MasterDataDto.
 */
package com.zenvodor.timepasschat.dto;

import java.io.Serializable;

public class ZodiacSunSignDto extends MasterDataDto implements Serializable {

	private static final long serialVersionUID = 1L;

}
