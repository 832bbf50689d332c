/*
 * Marital-status master-data entry; adds only a serialVersionUID to MasterDataDto.
 */
package com.zenvodor.timepasschat.dto;

import java.io.Serializable;

public class MaritalStatusDto extends MasterDataDto implements Serializable {
    private static final long serialVersionUID = 1L;
}
