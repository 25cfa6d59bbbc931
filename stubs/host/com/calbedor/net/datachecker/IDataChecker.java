// Stands in for the host's net library (com.calbedor.net): checks a raw answer before it is parsed.
package com.calbedor.net.datachecker;

public interface IDataChecker {
	CheckerResult checkData(String data);
}
