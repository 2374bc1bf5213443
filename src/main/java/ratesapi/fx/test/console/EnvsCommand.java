package ratesapi.fx.test.console;

/**
 * Lists the names of the environments read from fx-api-console.xml, sorted.
 */
class EnvsCommand implements Command {
    public void execute(FxApiConsole console) {
        Environment[] environments = Environment.all();
        for (int i = 0; i < environments.length; i++) {
            System.out.println(environments[i].getName());
        }
    }
}
