// Stands in for the host's net library (com.calbedor.net): where delivered data came from.
package com.calbedor.net.core;

public enum EDataFrom {
	FromCache, FromNet
}
