/*
 * Lombok-generated data holder that pairs an application name with its run mode.
 */
package com.velsavan.domain;

import lombok.AllArgsConstructor;
import lombok.Data;

// 运行中的应用：名称与运行模式
@Data
@AllArgsConstructor
public class App {
    private String name;
    private String mode;
}
