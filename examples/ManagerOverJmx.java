import com.syrerio.xtela.core.manager.TIMSManager;
import com.syrerio.xtela.core.util.CrossSiteURLStreamHandlerFactory;

import java.lang.management.ManagementFactory;
import java.net.URL;
import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Does a JMX agent's part: registers a TIMSManager in the platform MBeanServer and manages it
 * through the server. Run from the project root:
 * java -cp stubs:target/classes examples/ManagerOverJmx.java
 */
public class ManagerOverJmx {

	public static void main(String args[]) throws Exception {
		URL.setURLStreamHandlerFactory(new CrossSiteURLStreamHandlerFactory());
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.syrerio.xtela.core.manager:type=TIMSManager");
		server.registerMBean(new TIMSManager(), name);

		server.setAttribute(name, new Attribute("PollingIntervalInMillis", 30000L));
		System.out.println("PollingIntervalInMillis: " + server.getAttribute(name, "PollingIntervalInMillis"));
		System.out.println("Live: " + server.getAttribute(name, "Live"));
		System.out.println("stop: " + server.invoke(name, "stop", null, null));
		System.out.println("start: " + server.invoke(name, "start", null, null));
	}
}
