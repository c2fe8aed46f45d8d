// Stand-in for the chains module's ChainInfo (network.particle.chains): real EVM chains enough for
// the providers' lists to filter, and one chain that is not EVM.
package network.particle.chains

class ChainInfo(val id: Long, val name: String, private val evm: Boolean = true) {
    fun isEvmChain(): Boolean = evm

    companion object {
        val Ethereum = ChainInfo(1, "Ethereum")
        val Ethereum_Sepolia = ChainInfo(11155111, "Ethereum Sepolia")
        val Ethereum_Holesky = ChainInfo(17000, "Ethereum Holesky")
        val Polygon = ChainInfo(137, "Polygon")
        val Polygon_Amoy_Testnet = ChainInfo(80002, "Polygon Amoy")
        val BNB_Smart_Chain = ChainInfo(56, "BNB Smart Chain")
        val BNB_Smart_Chain_Testnet = ChainInfo(97, "BNB Smart Chain Testnet")
        val opBNB = ChainInfo(204, "opBNB")
        val opBNB_Testnet = ChainInfo(5611, "opBNB Testnet")
        val Optimism = ChainInfo(10, "Optimism")
        val Optimism_Sepolia = ChainInfo(11155420, "Optimism Sepolia")
        val Arbitrum_One = ChainInfo(42161, "Arbitrum One")
        val Arbitrum_Nova = ChainInfo(42170, "Arbitrum Nova")
        val Arbitrum_Sepolia = ChainInfo(421614, "Arbitrum Sepolia")
        val Avalanche_Mainnet = ChainInfo(43114, "Avalanche")
        val Avalanche_Fuji_Testnet = ChainInfo(43113, "Avalanche Fuji")
        val Base_Mainnet = ChainInfo(8453, "Base")
        val Base_Sepolia_Testnet = ChainInfo(84532, "Base Sepolia")
        val Linea = ChainInfo(59144, "Linea")
        val Solana = ChainInfo(101, "Solana", evm = false)

        /**
         * This stub lists only these twenty chains, nineteen of them EVM and one Solana, so any
         * filter over it sees far fewer chains than the chains module's own list.
         */
        fun getAllChains(): List<ChainInfo> = listOf(
            Ethereum, Ethereum_Sepolia, Ethereum_Holesky, Polygon, Polygon_Amoy_Testnet, BNB_Smart_Chain,
            BNB_Smart_Chain_Testnet, opBNB, opBNB_Testnet, Optimism, Optimism_Sepolia, Arbitrum_One,
            Arbitrum_Nova, Arbitrum_Sepolia, Avalanche_Mainnet, Avalanche_Fuji_Testnet, Base_Mainnet,
            Base_Sepolia_Testnet, Linea, Solana
        )

        val defaultComparator: Comparator<ChainInfo> = compareBy({ it.name }, { it.id })
    }
}
