/*
 * City master-data entry; all state and behaviour comes from MasterDataDto.
 */
package com.zenvodor.timepasschat.dto;

import java.io.Serializable;

public class CityDto extends MasterDataDto implements Serializable {
    private static final long serialVersionUID = 1L;
}
