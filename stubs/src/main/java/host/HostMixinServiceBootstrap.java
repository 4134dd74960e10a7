// Stand-in for the game's mod loader: names the host's mixin service to sponge-mixin (found through META-INF/services).
package host;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class HostMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "Host";
    }

    @Override
    public String getServiceClassName() {
        return HostMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
